/*
 * Tests MainActivity's text fields under Robolectric: Enter and Backspace add and remove fields,
 * and the size bar and alignment button reach every field. Further tests cover the spacing panel's
 * three bars, the copy flow that renders the fields to a PNG and puts its URI on the clipboard,
 * and the rate dialog shown at start. Keys are sent as down/up pairs straight to an EditText, and
 * the looper is advanced by fixed times so animations and delayed layout work can finish. State
 * built by one test is not reused: each test starts its own activity.
 */
package com.app.fnest

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.fnest.activity.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * Moves the main looper's clock forward by ms, running any delayed tasks that fall due in that
     * time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Sends a full key press, down then up, straight to the field.
     */
    private fun key(e: EditText, code: Int) {
        e.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        e.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }
    private fun texts(main: MainActivity) = main.array_edt.map { it.edt_font.text.toString() }

    @Test
    fun enterBackspaceSizeAndAlignmentReachEveryField() {
        val main = TestUtil.startMain()
        val first = main.array_edt[0].edt_font
        first.setText("ab")
        // Enter after "ab" keeps "ab" in the first field and adds a new empty field, which takes
        // the focus.
        key(first, KeyEvent.KEYCODE_ENTER)
        assertEquals(listOf("ab", ""), texts(main))
        assertEquals(2, main.li_edit.childCount)
        val second = main.array_edt[1]
        // The new field's id_2 is its position, so the second field has 1.
        assertEquals(1, second.id_2)
        assertTrue(second.edt_font.isFocused)

        // Bar value 30 gives a text size of 30 sp. The expected pixel size is derived from the
        // display density and compared within 0.01.
        main.seekbar.progress = 30
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30f, main.resources.displayMetrics)
        // Each tap on img_center moves to the next alignment and icon. From the starting state the
        // cycle is right, then left, then center.
        for ((g, d) in listOf(Gravity.RIGHT to R.drawable.text_right, Gravity.LEFT to R.drawable.text_left,
                Gravity.CENTER_HORIZONTAL to R.drawable.text_center)) {
            main.img_center.performClick()
            assertEquals(d, shadowOf(main.img_center.drawable).createdFromResId)
            for (f in main.array_edt) {
                assertEquals(px, f.edt_font.textSize, 0.01f)
                // Masks with HORIZONTAL_GRAVITY_MASK because vertical gravity bits may also be set
                // on the layout and on the field.
                assertEquals(g, f.li_edt.gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
                assertEquals(g, f.edt_font.gravity and Gravity.HORIZONTAL_GRAVITY_MASK)
            }
        }

        // Backspace in the empty second field removes that field and moves focus back to the first
        // one.
        key(second.edt_font, KeyEvent.KEYCODE_DEL)
        assertEquals(1, main.li_edit.childCount)
        assertTrue(first.isFocused)
        // Backspace in the empty first field keeps it.
        first.setText("")
        key(first, KeyEvent.KEYCODE_DEL)
        assertEquals(1, main.array_edt.size)
        // Typing sizes the backdrop to the fields plus size_back.
        idle(200)
        // After 200 ms the backdrop's height equals li_edit's measured height plus size_plas.
        assertEquals(main.li_edit.height + main.size_plas, main.img_back_font.layoutParams.height)
    }

    @Test
    fun spacingPanelChangesEveryField() {
        val main = TestUtil.startMain()
        val s = main.settingFont
        // The panel opens with a delay or animation, so the looper is advanced 200 ms before re-up
        // is checked.
        main.img_setting_font.performClick()
        idle(200)
        assertEquals(View.VISIBLE, s.re_up.visibility)
        main.array_edt[0].edt_font.setText("a b")
        key(main.array_edt[0].edt_font, KeyEvent.KEYCODE_ENTER)
        main.array_edt[1].edt_font.setText("c d")
        // Word spacing 0 as the first word change leaves single gaps as they are.
        main.SetChangeSetting(0f, "word")
        assertEquals(listOf("a b", "c d"), texts(main))

        // Word spacing moves one step at a time: n on the bar gives n+1 spaces.
        s.seekBar_2.progress = 1
        assertEquals(listOf("a  b", "c  d"), texts(main))
        s.seekBar_2.progress = 2
        assertEquals(listOf("a   b", "c   d"), texts(main))
        s.seekBar_2.progress = 1
        assertEquals(listOf("a  b", "c  d"), texts(main))
        // The count label shows the bar value, not the number of spaces.
        assertEquals("1", s.txt_count_2.text.toString())
        // Letter spacing puts n spaces after each letter and marks each word gap with a joiner,
        // so lowering it back to 0 gives the words their gaps again.
        s.seekBar_3.progress = 2
        // At bar 2 each letter is followed by two spaces, so each line also ends with two spaces
        // after its last letter.
        assertEquals(listOf("a   \u200c \u200cb  ", "c   \u200c \u200cd  "), texts(main))
        s.seekBar_3.progress = 1
        assertEquals(listOf("a  \u200c \u200cb ", "c  \u200c \u200cd "), texts(main))
        s.seekBar_3.progress = 0
        assertEquals(listOf("a  b", "c  d"), texts(main))

        // Line spacing: padding from 0 (bar at 0) to 20 dp (bar at 20).
        s.seekBar_1.progress = 0
        // The label reads -10 at bar 0, while the field's padding is 0.
        assertEquals("-10", s.txt_count_1.text.toString())
        assertEquals(0, main.array_edt[1].edt_font.paddingTop)
        s.seekBar_1.progress = 20
        // The expected padding is 20 dp converted to pixels and truncated to a whole number.
        val dp20 = (20 * main.resources.displayMetrics.density).toInt()
        for (f in main.array_edt) assertEquals(dp20, f.edt_font.paddingBottom)

        s.img_close.performClick()
        // Closing the panel needs 400 ms of looper time before it is GONE.
        idle(400)
        assertEquals(View.GONE, s.re_up.visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun copyToastsGatesAndSavesPngToClipboard() {
        val main = TestUtil.startMain()
        // Copying while every field is empty only shows the copy toast.
        main.txt_copy.performClick()
        assertEquals(main.getString(R.string.copy), TestUtil.lastToast())

        // The first field stays empty; the second one holds the text.
        key(main.array_edt[0].edt_font, KeyEvent.KEYCODE_ENTER)
        main.array_edt[1].edt_font.setText("Hi")
        idle(200)
        // With look_back set, copy opens a dialog with the desc_copy2 text instead of saving. The
        // flag is reset before the real copy.
        main.look_back = true
        main.txt_copy.performClick()
        val subs = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.desc_copy2), subs.findViewById<TextView>(R.id.txt_desc).text.toString())
        subs.dismiss()
        main.look_back = false

        main.txt_copy.performClick()
        val copy = ShadowDialog.getLatestDialog()
        copy.findViewById<View>(R.id.li_copy_gallery).performClick()
        // Gives the save and the clipboard work 1000 ms to finish before the dialog is checked.
        idle(1000)
        assertFalse(copy.isShowing)

        // single() also asserts that the copy wrote exactly one file.
        val png = File(Environment.getExternalStorageDirectory(), "Pictures").listFiles()!!.single()
        assertTrue(png.name.startsWith("story_font_"))
        val bmp = png.inputStream().use { BitmapFactory.decodeStream(it) }
        val px = IntArray(bmp.width * bmp.height)
        bmp.getPixels(px, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        // At least one nearly opaque pixel with red below 80 shows that dark content was drawn,
        // not a blank image.
        assertTrue(px.any { Color.alpha(it) > 200 && Color.red(it) < 80 })

        // The clipboard holds a content URI from the app's FileProvider that points at the saved
        // PNG.
        val uri = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).uri
        assertEquals("com.app.fnest.provider", uri.authority)
        assertTrue(uri.path!!.endsWith("/Pictures/" + png.name))

        // After a gallery copy, a further dialog opens with the gallery title and description.
        val howTo = ShadowDialog.getLatestDialog()
        assertTrue(howTo.isShowing)
        assertEquals(main.getString(R.string.title_gallery), howTo.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals(main.getString(R.string.desc_gallery), howTo.findViewById<TextView>(R.id.txt_desc).text.toString())

        // The fixed-name image for the story targets stays while its URI is on the clipboard.
        howTo.dismiss()
        main.txt_copy.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.li_copy_insta).performClick()
        idle(1000)
        val story = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).uri
        // The Instagram option saves to the fixed name story_font_gboard.png and puts that file's
        // URI on the clipboard.
        assertTrue(story.path!!.endsWith("/Pictures/story_font_gboard.png"))
        assertTrue(File(Environment.getExternalStorageDirectory(), "Pictures/story_font_gboard.png").exists())
    }

    @Test
    fun rateDialogShowsUntilRated() {
        // The first start shows a dialog that txt_close dismisses. The second start then shows the
        // rate dialog.
        TestUtil.startMain()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_close).performClick()
        val main = TestUtil.startMain()
        val rate = ShadowDialog.getLatestDialog()
        // Shown dialogs add up across the activities started in this test: one from each of the
        // two starts.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        rate.findViewById<View>(R.id.txt_rate).performClick()
        assertFalse(rate.isShowing)
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Rating opens App.google with ACTION_VIEW.
        assertEquals(App.google, view.data.toString())
        TestUtil.startMain()
        // After rating, a third start adds no dialog, so the count stays at 2.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }
}
