package com.app.fnest

import android.widget.TextView
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ApiTest {

    private fun internetToasts(): Int {
        val app = RuntimeEnvironment.getApplication()
        return shadowOf(app).shownToasts.count {
            it.view?.findViewById<TextView>(R.id.message)?.text == app.getString(R.string.internet)
        }
    }

    @Test
    fun getIpSetsFlagFromServer() {
        App.ip = false
        TestUtil.startMain()
        TestUtil.idleUntil { App.ip }
    }

    @Test
    fun getIpWithServerDownShowsInternetToast() {
        val act = TestUtil.startMain()
        val server = App.server
        App.server = "http://127.0.0.1:9/"
        try {
            val before = internetToasts()
            act.GetIp()
            TestUtil.idleUntil { internetToasts() > before }
        } finally {
            App.server = server
        }
    }

    @Test
    fun getSubscriptionSetsFlagForPaidTokenOnly() {
        val act = TestUtil.startMain()
        val api = RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java)
        val paid = "test-" + UUID.randomUUID()
        assertEquals(true, api.set_subscription("sub_1", paid).execute().body()!!.status)
        act.prefs.SetToken(paid)
        act.GetSubscription()
        TestUtil.idleUntil { act.prefs.GetSubscription() }
        act.prefs.SetToken("test-" + UUID.randomUUID())
        act.GetSubscription()
        TestUtil.idleUntil { !act.prefs.GetSubscription() }
    }
}
