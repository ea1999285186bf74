/*
 * Caches one Retrofit instance for the current App.server and posts callbacks to the main looper,
 * so enqueue handlers may touch views directly.
 */
package com.app.fnest.api

import android.os.Handler
import android.os.Looper
import com.app.fnest.App
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private var retrofit: Retrofit? = null

    // Rebuilt only when App.server has changed since the last call.
    fun getRetrofitInstance(): Retrofit {
        // A plain string comparison works because App.server keeps the trailing slash that
        // Retrofit requires of a base URL.
        if (retrofit?.baseUrl()?.toString() != App.server)
            retrofit = Retrofit.Builder()
                .baseUrl(App.server)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()
        return retrofit!!
    }
}
