/*
 * Streams a URL into a local file on a new thread and posts progress and the result back through a
 * main-thread Handler. On a reply other than 200, or on any IOException, the file at path is
 * deleted and the result is false. Finish then branches on type and on whether a progress bar was
 * given before calling back into MainActivity.
 */
package com.app.fnest.model

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.activity.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads one file on a background thread, then reports on the main thread: a font for the
 * start-up chain (no bar), a font from DialogFont (bar, row pos), or an online sticker.
 */
class DownloadTask(
    val activity: Activity,
    val progressBar: ProgressBar?,
    val path: String,
    val type: String,
    val pos: Int
) {
    val handler = Handler(Looper.getMainLooper())

    fun execute(url: String) {
        // Set on the calling thread before the worker starts, so execute must be called on the
        // main thread whenever a bar is given.
        progressBar?.progress = 0
        progressBar?.visibility = View.VISIBLE
        Thread {
            val file = File(path)
            val ok = try {
                val con = URL(url).openConnection() as HttpURLConnection
                // Any code other than 200 throws, so it shares the cleanup in the catch below.
                if (con.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${con.responseCode} $url")
                // -1 when the server sends no length; the length > 0 check below then skips
                // updates, and the bar stays at 0.
                val length = con.contentLength.toLong()
                con.inputStream.use { input ->
                    FileOutputStream(file).use { output ->
                        val buf = ByteArray(4096)
                        var total = 0L
                        var len = input.read(buf)
                        while (len != -1) {
                            output.write(buf, 0, len)
                            total += len
                            if (progressBar != null && length > 0) {
                                // Computed in Long so the product cannot overflow, e.g. 150000 of
                                // 600000 bytes gives 25.
                                val p = (total * 100 / length).toInt()
                                // One post per block read; each post captures its own p, and the
                                // Handler runs them in order.
                                handler.post { progressBar.progress = p }
                            }
                            len = input.read(buf)
                        }
                    }
                }
                true
            } catch (e: IOException) {
                Log.e(App.logName, e.toString())
                file.delete()
                false
            }
            // Posted after the try, so Finish runs once on the main thread for success and failure
            // alike.
            handler.post { Finish(ok) }
        }.start()
    }

    fun Finish(ok: Boolean) {
        val main = activity as MainActivity
        progressBar?.visibility = View.GONE
        if (!ok) App.ShowToastError(activity.getString(R.string.error_1))
        if (type == "font") {
            // With no bar this is the start-up chain, and DownloadFinish is called for it on
            // success and on failure.
            if (progressBar == null) {
                main.fontDate.DownloadFinish()
            } else if (ok) {
                // pos is the row index set by DialogFont, looked up in li_down of the most
                // recently opened font dialog.
                val row = main.dialogFont.li_down.getChildAt(pos)
                row.findViewById<View>(R.id.img_down).visibility = View.GONE
                row.findViewById<View>(R.id.img_remove).visibility = View.VISIBLE
                main.fontDate.SetRecycle()
            }
        } else if (type == "sticker" && ok) {
            main.CopyStickerOnline(File(path))
        }
    }
}
