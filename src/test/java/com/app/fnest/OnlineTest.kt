/*
 * Tests the online dialog under Robolectric: server stickers are downloaded and copied to the
 * clipboard, and gallery images are imported as stickers and backgrounds, stored, remembered in
 * prefs, and listed again when the dialog reopens. A server that cannot be reached must produce
 * the internet toast. Expected clipboard URIs are built the same way the app's FileProvider
 * exposes files under external storage.
 */
package com.app.fnest

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import com.app.fnest.activity.MainActivity
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import java.io.File
import java.io.FileOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnlineTest {
    private fun open(main: MainActivity) = main.findViewById<View>(R.id.card_online).performClick()
    private fun clip(main: MainActivity) =
        (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.uri
    /**
     * Builds the expected URI from the file's path relative to external storage, placed under the
     * provider's "external" root.
     */
    private fun provider(path: String) = Uri.parse("content://com.app.fnest.provider/external/" +
        File(path).absolutePath.removePrefix(Environment.getExternalStorageDirectory().absolutePath + "/"))

    @Test
    fun onlineStickerIsDownloadedAndCopied() {
        val main = TestUtil.startMain()
        // Fetches the sticker list directly, so the expected count and first id come from the same
        // server the app uses.
        val server = RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java).get_sticker().execute().body()!!
        open(main)
        val list = main.dialogOnline.li_import_sticker.rootView.findViewById<LinearLayout>(R.id.re_sticker)
        TestUtil.idleUntil { list.childCount == server.size }
        list.getChildAt(0).findViewById<View>(R.id.img_sticker).performClick()
        val path = App.pathSdcard + "sticker_" + server[0].id + ".png"
        // The download and the clipboard write finish later, so the test waits for the clip to
        // appear.
        TestUtil.idleUntil { clip(main) != null }
        assertEquals(provider(path), clip(main))
        assertTrue(File(path).exists())
    }

    @Test
    fun galleryImportsAreCopiedStoredListedAndCopyable() {
        val main = TestUtil.startMain()
        val pic = File(Environment.getExternalStorageDirectory(), "Pictures/pic.png")
        FileOutputStream(pic).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        open(main)
        // Imports the same picture twice: once as a sticker and once as a background.
        for (id in listOf(R.id.li_import, R.id.li_import_ba)) {
            main.dialogOnline.li_import_sticker.rootView.findViewById<View>(id).performClick()
            TestUtil.idleUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
            val req = shadowOf(main).nextStartedActivityForResult
            shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pic)))
        }
        // Both imports are stored under one hidden name made from the source name with a leading
        // dot and a ".jpg" ending. The second import overwrites the first.
        val name = ".pic.png.jpg"
        assertTrue(File(App.pathSdcard + name).exists())
        assertEquals(name, main.prefs.GetImport("sticker"))
        assertEquals(name, main.prefs.GetImport("back"))
        assertEquals(1, main.dialogOnline.li_import_sticker.childCount)
        assertEquals(1, main.dialogOnline.li_import_back.childCount)

        // Reopening builds a new dialog whose import rows come from prefs and the stored file.
        open(main)
        val reopened = main.dialogOnline
        assertEquals(1, reopened.li_import_sticker.childCount)
        assertEquals(1, reopened.li_import_back.childCount)
        reopened.li_import_sticker.getChildAt(0).findViewById<View>(R.id.img_sticker).performClick()
        assertEquals(provider(App.pathSdcard + name), clip(main))
    }

    @Test
    fun serverDownShowsInternetToast() {
        val main = TestUtil.startMain()
        // Points the app at a closed local port while the dialog opens, then restores the real
        // server.
        TestUtil.serverDown {
            open(main)
            TestUtil.idleUntil { TestUtil.toasts(R.string.internet) > 0 }
        }
    }
}
