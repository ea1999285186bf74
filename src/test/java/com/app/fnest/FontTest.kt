/*
 * Tests the font list under Robolectric against the font server: listing, pinning, applying and
 * locking fonts. It also covers removing and downloading fonts again, skipping bad server entries,
 * and importing a font file once a subscription is active. start() waits until the download
 * counter reaches the size of the server list. The helper row() binds adapter rows directly, so
 * each click goes through the row's own listeners.
 */
package com.app.fnest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.app.fnest.activity.MainActivity
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import com.app.fnest.api.ServerData
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FontTest {
    lateinit var main: MainActivity
    /**
     * A getter, so it always follows the main set by the latest start().
     */
    val f get() = main.fontDate

    private fun start() {
        main = TestUtil.startMain()
        // Waits until every server entry has been handled, counted by f.count.
        TestUtil.idleUntil { f.array_date.isNotEmpty() && f.count == f.array_date.size }
    }

    /**
     * Creates and binds a view holder directly from the adapter, so the RecyclerView does not need
     * to be laid out.
     */
    private fun row(pos: Int) = f.adapter.createViewHolder(f.re_font, 0).also { f.adapter.bindViewHolder(it, pos) }
    private fun pos(font: String) = f.arrayInfo.indexOfFirst { it.font == font }
    private fun desc() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_desc).text.toString()
    private fun downRow(i: Int, id: Int) = main.dialogFont.li_down.getChildAt(i).findViewById<View>(id)

    @Test
    fun serverFontsListedPinnedAndApplied() {
        start()
        // The first two entries are action rows: row 0 imports, row 1 opens the download dialog.
        // Server fonts start at index 2.
        val rows = f.arrayInfo.drop(2)
        assertEquals("b1.ttf", rows[0].font)
        assertEquals(setOf("a1.ttf", "a2.ttf"), rows.drop(1).map { it.font }.toSet())
        // Only the first font of each language gets a title, so the second Farsi font's title is
        // empty.
        assertEquals(listOf(main.getString(R.string.english), main.getString(R.string.farsi), ""), rows.map { it.title })
        assertEquals(View.VISIBLE, row(pos("a1.ttf")).txt_new.visibility)

        // Pinning moves a2 to the top of the font rows with the pin title. The list still holds 5
        // entries, so nothing is duplicated.
        row(pos("a2.ttf")).img_pin.performClick()
        assertEquals("a2.ttf", f.arrayInfo[2].font)
        assertEquals(main.getString(R.string.pin), f.arrayInfo[2].title)
        assertEquals(5, f.arrayInfo.size)

        val tf0 = main.tf
        row(pos("a1.ttf")).li_font.performClick()
        // Picking a font builds a new typeface and puts that same instance on the first field.
        assertNotSame(tf0, main.tf)
        assertSame(main.tf, main.array_edt[0].edt_font.typeface)

        val locked = row(pos("a2.ttf"))
        assertEquals(View.VISIBLE, locked.img_look.visibility)
        // A locked font can be selected, but copying with it shows the desc_copy1 dialog instead
        // of saving.
        locked.li_font.performClick()
        main.array_edt[0].edt_font.setText("hi")
        main.txt_copy.performClick()
        assertEquals(main.getString(R.string.desc_copy1), desc())
    }

    @Test
    fun removedFontStaysRemovedUntilDownloadedAgain() {
        start()
        val a1 = File(App.pathFontZarin + "a1.ttf")
        row(1).li_font.performClick()
        // Removing the first downloaded font deletes its file and drops it from the list.
        downRow(0, R.id.img_remove).performClick()
        assertFalse(a1.exists())
        assertEquals(-1, pos("a1.ttf"))

        // A restart must not download the removed font again. Its row in the dialog offers a
        // download instead.
        start()
        assertFalse(a1.exists())
        row(1).li_font.performClick()
        assertEquals(View.VISIBLE, downRow(0, R.id.img_down).visibility)
        downRow(0, R.id.img_down).performClick()
        TestUtil.idleUntil { pos("a1.ttf") > 1 }
        assertTrue(a1.exists())
        assertEquals(View.VISIBLE, downRow(0, R.id.img_remove).visibility)
    }

    @Test
    fun badServerEntriesAreSkippedAndTheChainGoesOn() {
        start()
        // One entry climbs out of the font folder with "../" and the other is not served. Both
        // must end up with no file.
        f.array_date = arrayListOf(
            ServerData.Date(8, "x", "", 0, 0, "../x.ttf", "farsi", 0),
            ServerData.Date(9, "x", "", 0, 0, "gone.ttf", "farsi", 0))
        f.count = 0
        f.DownloadFont()
        // The path entry is skipped at once, so the counter is already 1 before any network reply.
        assertEquals(1, f.count)
        TestUtil.idleUntil { f.count == 2 }
        assertFalse(File(App.pathFontZarin + "../x.ttf").exists())
        assertFalse(File(App.pathFontZarin + "gone.ttf").exists())
        // The failed download shows error_1 and still advances the counter to 2.
        assertEquals(main.getString(R.string.error_1), TestUtil.lastToast())
    }

    @Test
    fun importNeedsSubscriptionThenListsUnderImport() {
        start()
        // Import without a subscription shows the desc_subs dialog.
        row(0).li_font.performClick()
        assertEquals(main.getString(R.string.desc_subs), desc())

        // Registers the token as subscribed on the server. GetSubscription then fetches that state
        // into prefs.
        RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java).set_subscription("sub_1", "font6").execute()
        main.prefs.SetToken("font6")
        main.GetSubscription()
        TestUtil.idleUntil { main.prefs.GetSubscription() }
        row(0).li_font.performClick()
        val req = shadowOf(main).nextStartedActivityForResult
        // Import opens a picker with request code 70.
        assertEquals(70, req.requestCode)
        // A document that only its provider can read (no path on storage, no ':').
        val b1 = File(App.pathFontZarin + "b1.ttf")
        val doc = Uri.parse("content://d/document/x.ttf")
        shadowOf(main.contentResolver).registerInputStream(doc, b1.inputStream())
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(doc))
        // The picked document is copied under its display name, x.ttf, with the same byte count as
        // the source, and listed under the import title.
        assertEquals(main.getString(R.string.importt), f.arrayInfo[pos("x.ttf")].title)
        assertEquals(b1.length(), File(App.pathFontZarin + "x.ttf").length())
        // A source that can't be read is not listed.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(File(Environment.getExternalStorageDirectory(), "gone.ttf"))))
        assertEquals(-1, pos("gone.ttf"))
        // The subscription also unlocks the locked font a2.
        assertEquals(View.GONE, row(pos("a2.ttf")).img_look.visibility)
    }
}
