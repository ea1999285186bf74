/*
 * Runs the app's normal start under Robolectric with native graphics: Splash first, then the
 * MainActivity it starts. Each screen is drawn into a bitmap and written as a PNG. The test waits
 * on fixed clock steps for Splash, and on the font download counter for the editor, so each
 * picture shows a finished screen.
 */
package com.app.fnest

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.app.fnest.activity.MainActivity
import com.app.fnest.activity.Splash
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, the phone's stand-in: launches Splash, follows the activity it
 * starts, and saves each screen as target/screen-*.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // Grants storage permissions, creates Pictures and clears FileProvider's root cache before
        // any activity starts.
        TestUtil.host()
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // Captures Splash 1.5 s in, while its title effect is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        save(splash, "splash")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        // Builds MainActivity from the intent Splash started, so it gets the same extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val fonts = main.findViewById<RecyclerView>(R.id.re_font)
        // Waits up to 30 s until every server font has been handled and the list holds more than
        // its two action rows.
        TestUtil.idleUntil(30000) { main.fontDate.count >= main.fontDate.array_date.size && fonts.adapter!!.itemCount > 2 }
        save(main, "main")
    }

    private fun save(activity: Activity, name: String) {
        val view = activity.window.decorView
        // Uses the decor view's laid-out size. A zero width or height would make createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // for the stream to open.
        val file = File("target/screen-$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved ${file.absolutePath}")
    }
}
