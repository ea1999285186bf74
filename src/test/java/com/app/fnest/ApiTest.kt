/*
 * Robolectric tests that run MainActivity's server calls against App.server, using TestUtil to
 * start the activity, wait on conditions, count toasts and wrap calls in serverDown. They check
 * four things: get_ip sets App.ip; a failure shows the internet toast; error replies leave App.ip
 * and the subscription flag as they were; and get_subscription marks as paid only a token
 * registered through set_subscription.
 */
package com.app.fnest

import android.os.Looper
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import java.util.UUID
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiTest {

    @Test
    fun getIpSetsFlagFromServer() {
        // Reset first because App holds process-wide state that another test may already have set.
        App.ip = false
        TestUtil.startMain()
        TestUtil.idleUntil { App.ip }
    }

    @Test
    fun getIpWithServerDownShowsInternetToast() {
        val act = TestUtil.startMain()
        TestUtil.serverDown {
            val before = TestUtil.toasts(R.string.internet)
            act.GetIp()
            TestUtil.idleUntil { TestUtil.toasts(R.string.internet) > before }
        }
    }

    @Test
    fun httpErrorLeavesFlagsAsTheyWere() {
        val act = TestUtil.startMain()
        TestUtil.idleUntil { App.ip }
        act.prefs.SetSubscription(true)
        // A random token, so the server cannot know it from an earlier run.
        act.prefs.SetToken("test-" + UUID.randomUUID())
        TestUtil.serverDown(App.server + "missing/") {
            act.GetIp()
            act.GetSubscription()
            // Waits for OkHttp to finish both calls, then drains the main looper so their
            // callbacks have run before the asserts.
            val calls = (RetrofitClient.getRetrofitInstance().callFactory() as OkHttpClient).dispatcher()
            TestUtil.idleUntil { calls.runningCallsCount() == 0 }
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(App.ip)
        assertTrue(act.prefs.GetSubscription())
    }

    @Test
    fun getSubscriptionSetsFlagForPaidTokenOnly() {
        val act = TestUtil.startMain()
        val api = RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java)
        val paid = "test-" + UUID.randomUUID()
        // Registers the token as paid through the API itself, synchronously, before the activity
        // asks about it.
        assertEquals(true, api.set_subscription("sub_1", paid).execute().body()!!.status)
        act.prefs.SetToken(paid)
        act.GetSubscription()
        TestUtil.idleUntil { act.prefs.GetSubscription() }
        // A fresh, unregistered token should clear the flag that the paid token set.
        act.prefs.SetToken("test-" + UUID.randomUUID())
        act.GetSubscription()
        TestUtil.idleUntil { !act.prefs.GetSubscription() }
    }
}
