/*
 * Gson targets for the server's JSON replies. Every field is nullable because Gson leaves absent
 * keys null.
 */
package com.app.fnest.api

class ServerData {
    data class Message(val status: Boolean?, val sub: String?, val token: String?, val message: String?, val merchend: String?)

    data class Date(val id: Int?, val title: String?, val image: String?, val look: Int?, val newFont: Int?, val font: String?, val type_name: String?, val index: Int?)
}
