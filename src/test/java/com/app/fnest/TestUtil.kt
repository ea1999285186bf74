package com.app.fnest

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import androidx.core.content.FileProvider
import com.app.fnest.activity.MainActivity
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

object TestUtil {
    /** Runs the main looper until cond holds (the stand-in server's answers arrive on it). */
    fun idleUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The host's part: storage permissions granted and the Pictures folder a phone has. */
    fun host() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs()
        // FileProvider keeps its roots in a static cache, but each test gets a new storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /** The text of the latest toast: App's toasts carry it in their own view. */
    fun lastToast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString()

    /** How many toasts have shown the string res so far. */
    fun toasts(res: Int): Int {
        val app = RuntimeEnvironment.getApplication()
        return shadowOf(app).shownToasts.count { it.view?.findViewById<TextView>(R.id.message)?.text == app.getString(res) }
    }

    /**
     * Runs block with the app pointed at url: by default a closed port on this machine (the server
     * is down); a path the stand-in does not serve gives HTTP errors.
     */
    fun serverDown(url: String = "http://localhost:9/", block: () -> Unit) {
        val server = App.server
        App.server = url
        try {
            block()
        } finally {
            App.server = server
        }
    }

    fun startMain(): MainActivity {
        host()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
}
