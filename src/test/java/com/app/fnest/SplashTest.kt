/*
 * Tests the Splash activity under Robolectric. It shows the app name in segoeuiz.ttf, starts its
 * text effect, and after a delay opens MainActivity and finishes itself. The clock is moved
 * forward in two steps, so the test checks both that Splash is still open partway through and that
 * it has closed later.
 */
package com.app.fnest

import android.os.Looper.getMainLooper
import com.app.fnest.activity.MainActivity
import com.app.fnest.activity.Splash
import com.app.fnest.titanic.TitanicTextView
import com.app.fnest.titanic.Typefaces
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @Test
    fun showsTitleThenOpensEditor() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        val tv = splash.findViewById<TitanicTextView>(R.id.my_text_view)
        assertEquals(splash.getString(R.string.app_name), tv.text.toString())
        // assertSame requires Typefaces.get to return the cached instance that the view already
        // uses.
        assertSame(Typefaces.get(splash, "segoeuiz.ttf"), tv.typeface)
        assertEquals("segoeuiz.ttf", shadowOf(tv.typeface).fontDescription.familyName.substringAfterLast('/'))
        // After 1 s the text effect has set its level, and Splash is still showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertNotNull(tv.level)
        assertTrue(!splash.isFinishing)
        // After 5.5 s in total, Splash has started MainActivity and is finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4500))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
