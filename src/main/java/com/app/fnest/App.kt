/*
 * Holds process-wide state in a companion object that other classes read directly: the application
 * context, the server base URL and the storage paths set up in onCreate. onCreate must run before
 * any of them is touched, because context, pathSdcard and pathFontZarin are lateinit and throw
 * until they are assigned. The toast helpers and isConnected work through the stored context, so
 * any class can call them without holding an activity.
 */
package com.app.fnest

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import java.io.File

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // Every local path the app builds starts from this folder. It ends in a slash so that file
        // names can be appended directly.
        pathSdcard = Environment.getExternalStorageDirectory().absolutePath + "/fnest/"
        pathFontZarin = pathSdcard + "font/"
        // mkdirs also creates the parent folder. When the folder already exists it returns false
        // rather than throwing.
        File(pathFontZarin).mkdirs()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context
        var ip = false
        var merch = ""
        val logName = "fnest"
        val VERSIONNAME = "1.0"
        val EMAIL = "support@fnest.example"
        val telegram = "https://t.me/fnest_support"
        val INSTAGRAM = "https://instagram.com/fnest.app"
        val private = "https://fnest.example/privacy"
        val google = "https://play.google.com/store/apps/details?id=com.app.fnest"
        /**
         * The only mutable endpoint. url_font, url_video and RetrofitClient read it on each use,
         * so reassigning it redirects every later request.
         */
        var server = "http://localhost:8765/"
        /**
         * A getter, not a stored value, so it follows later changes to server. With the default
         * server it gives server plus fonts/.
         */
        val url_font get() = server + "fonts/"
        val url_video get() = server + "video/help.mp4"
        lateinit var pathSdcard: String
        lateinit var pathFontZarin: String

        /**
         * Shows the same custom toast with the close drawable in place of the done icon.
         */
        fun ShowToastError(msg: String) = ShowToastSuccess(msg, R.drawable.close)

        fun ShowToastSuccess(msg: String, icon: Int = R.drawable.ic_done) {
            // Inflated with a null parent because a toast's view has no container. The layout must
            // contain icon and message views.
            val view = LayoutInflater.from(context).inflate(R.layout.toast_icon_text, null)
            view.findViewById<ImageView>(R.id.icon).setImageResource(icon)
            view.findViewById<TextView>(R.id.message).text = msg
            val toast = Toast(context)
            toast.view = view
            toast.show()
        }

        fun isConnected(): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no active network, and the == true
            // comparison turns that into false.
            return cm.activeNetworkInfo?.isConnected == true
        }
    }
}
