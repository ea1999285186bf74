/*
 * Declares the server's GET endpoints for Retrofit; each method returns an unexecuted Call, so the
 * caller chooses between enqueue and execute. Paths are relative to the base URL set in
 * RetrofitClient, and Retrofit leaves a query parameter out of the request when its value is null,
 * such as a missing token.
 */
package com.app.fnest.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiInterface {
    @GET("get_ip")
    fun get_ip(): Call<ServerData.Message>

    @GET("get_subscription")
    fun get_subscription(@Query("token") token: String?, @Query("lang") lang: String?): Call<ServerData.Message>

    @GET("set_subscription")
    fun set_subscription(@Query("sku") sku: String, @Query("token") token: String?): Call<ServerData.Message>

    @GET("get_setting")
    fun get_setting(): Call<ServerData.Message>

    @GET("get_font")
    fun get_font(): Call<List<ServerData.Date>>

    @GET("get_back_font")
    fun get_back_font(): Call<List<ServerData.Date>>

    @GET("get_sticker")
    fun get_sticker(): Call<List<ServerData.Date>>
}
