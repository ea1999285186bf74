/*
 * Tests the Setting and ShopBazaar activities under Robolectric. Settings covers theme colour,
 * language switching, the help video, and labels that follow the subscription state on the server.
 * The shop test checks the payment link built from the stored token and its scrolling strip. The
 * theme and language tests check that a newly started MainActivity picks up the stored choice.
 */
package com.app.fnest

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.RadioButton
import com.app.fnest.activity.Setting
import com.app.fnest.activity.ShopBazaar
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import java.util.Locale
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun setting() = Robolectric.buildActivity(Setting::class.java).setup()

    @Test
    fun themeColourMovesTickAndColoursEditor() {
        val s = setting().get()
        // Colour 1 is ticked before any choice is made.
        assertEquals(View.VISIBLE, s.img_tick_1.visibility)
        s.card_color_3.performClick()
        val colour = s.resources.getColor(R.color.color_3)
        assertEquals(colour, s.prefs.GetTheme())
        assertEquals(View.GONE, s.img_tick_1.visibility)
        assertEquals(View.VISIBLE, s.img_tick_3.visibility)
        // A newly started editor reads the stored theme colour for its re_back background.
        val main = TestUtil.startMain()
        assertEquals(colour, (main.findViewById<View>(R.id.re_back).background as ColorDrawable).color)
    }

    @Test
    fun languageDialogReopensSettingsInChosenLanguage() {
        val s = setting().get()
        // The default language is Persian.
        assertEquals("زبان : فارسی", s.txt_lang.text.toString())
        s.li_lang.performClick()
        // radio_1 selects English. The activity starts a new Setting and finishes itself instead
        // of updating in place.
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.radio_1).performClick()
        val next = shadowOf(s).nextStartedActivity
        assertEquals(Setting::class.java.name, next.component!!.className)
        assertTrue(s.isFinishing)
        // Builds the next Setting from the started intent, as the system would.
        val en = Robolectric.buildActivity(Setting::class.java, next).setup().get()
        assertEquals("Language : English", en.txt_lang.text.toString())
        // Chinese is stored as the tag "zh-CN": language zh, region CN.
        en.li_lang.performClick()
        ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.radio_7).performClick()
        val zh = Robolectric.buildActivity(Setting::class.java, shadowOf(en).nextStartedActivity).setup().get()
        assertEquals(Locale.SIMPLIFIED_CHINESE, zh.resources.configuration.locales[0])
        // A newly started MainActivity uses the stored language as well.
        assertEquals(Locale.SIMPLIFIED_CHINESE, TestUtil.startMain().resources.configuration.locales[0])
    }

    @Test
    fun helpVideoNeedsNetwork() {
        val s = setting().get()
        val cm = shadowOf(App.context.getSystemService(ConnectivityManager::class.java))
        // A null active network means offline: the help video stays hidden and the internet toast
        // shows.
        cm.setActiveNetworkInfo(null)
        s.li_about.performClick()
        assertEquals(s.getString(R.string.internet), TestUtil.lastToast())
        assertEquals(View.GONE, s.re_video.visibility)
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        s.li_about.performClick()
        assertEquals(View.VISIBLE, s.re_video.visibility)
        assertEquals(App.url_video, shadowOf(s.video_ads).videoURIString)
    }

    @Test
    fun subscriptionLabelsFollowServer() {
        // A random token ensures that no subscription from an earlier test matches.
        val paid = UUID.randomUUID().toString()
        val api = RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java)
        assertEquals(true, api.set_subscription("sub_1", paid).execute().body()!!.status)
        val c = setting()
        val s = c.get()
        s.prefs.SetToken(paid)
        // Pausing and resuming makes the activity fetch the subscription again. The reply arrives
        // later on the looper.
        c.pause().resume()
        TestUtil.idleUntil { s.txt_pro.text == s.getString(R.string.version_pro) }
        assertTrue(s.txt_subs.text.endsWith(s.getString(R.string.sub_desc)))
        assertTrue(s.prefs.GetSubscription())

        // A token the server does not know brings back the demo labels and clears the stored
        // subscription.
        s.prefs.SetToken(UUID.randomUUID().toString())
        c.pause().resume()
        TestUtil.idleUntil { !s.prefs.GetSubscription() }
        assertEquals(s.getString(R.string.version_demo), s.txt_pro.text.toString())
        assertEquals(s.getString(R.string.shop_ver_pro), s.txt_subs.text.toString())
    }

    @Test
    fun shopPlanOpensPaymentWithStoredTokenAndStripScrolls() {
        val c = Robolectric.buildActivity(ShopBazaar::class.java).setup()
        val shop = c.get()
        shop.card_shop_1.performClick()
        val pay = shadowOf(shop).nextStartedActivity
        val token = shop.prefs.GetToken()!!
        // A fresh install must still store a real token, not the text "null".
        assertNotEquals("null", token)
        assertEquals(Intent.ACTION_VIEW, pay.action)
        // The payment URL carries the plan id and the stored token as query parameters.
        assertTrue(pay.dataString!!.contains("product_id=sub_1&token=$token"))
        // The strip's content is at least 1850 px wider than its view, so it can scroll, and it
        // then starts scrolling by itself.
        assertTrue(shop.scrollView.getChildAt(0).width - shop.scrollView.width >= 1850)
        TestUtil.idleUntil { shop.scrollView.scrollX > 0 }
        // Destroying the activity ends it, along with its scrolling, when the test finishes.
        c.destroy()
    }
}
