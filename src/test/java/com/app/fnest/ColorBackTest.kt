/*
 * Tests MainActivity's colour and background controls under Robolectric: the palette swatches, the
 * hue and square colour-picker dialog, and the list of background styles. Each test starts the
 * editor with TestUtil.startMain, drives views with clicks or synthetic touch events, and then
 * reads back each field's text colour, background drawable and paint shader, along with the
 * backdrop behind the fields. The picker's touches only land after the dialog has been laid out,
 * so its helper runs the main looper before it touches anything.
 */
package com.app.fnest

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.BitmapShader
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.app.fnest.activity.MainActivity
import com.app.fnest.model.CustomColor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ColorBackTest {
    /**
     * Runs every task queued on the main looper, such as the dialog's layout pass, without moving
     * the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Returns one text colour per field in array_edt, in field order, so the list's length also
     * shows how many fields exist.
     */
    private fun colors(a: MainActivity) = a.array_edt.map { it.edt_font.currentTextColor }

    @Test
    fun swatchTapColoursEveryField() {
        val a = TestUtil.startMain()
        // After SetNewEdt(1), the expected list below has two entries, so the swatch colour must
        // reach both fields and not only the focused one.
        a.SetNewEdt(1)
        a.findViewById<View>(R.id.txt_color).performClick()
        // The expected value is read from the tapped swatch itself, so the test does not depend on
        // which colour the palette puts at child 5.
        val swatch = a.fontDate.li_color.getChildAt(5) as CustomColor
        swatch.performClick()
        assertEquals(listOf(swatch.color, swatch.color), colors(a))
    }

    // Picks cyan: hue strip at half height (180), square's top-right corner (full saturation and value).
    private fun pick(a: MainActivity): AlertDialog {
        a.fontDate.img_sample.performClick()
        idle()
        val d = ShadowAlertDialog.getLatestAlertDialog()
        val hue = d.findViewById<View>(R.id.hueImageView)
        val square = d.findViewById<View>(R.id.colorPickerView)
        // A zero size would mean layout has not run yet, and the touches below would hit nothing.
        assertTrue(hue.height > 0 && square.width > 0)
        // Touching the strip at half its height picks hue 180. The x of 1 only needs to fall
        // inside the strip.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, hue.height / 2f, 0))
        // The move lands 5 px past the right edge and 5 px above the top, so the picker must clamp
        // it to the corner for the result to be cyan.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, square.width + 5f, -5f, 0))
        // The old-colour patch shows black, which is the fields' colour before any pick.
        assertEquals(Color.BLACK, (d.findViewById<View>(R.id.viewOldColor).background as ColorDrawable).color)
        assertEquals(Color.CYAN, (d.findViewById<View>(R.id.viewNewColor).background as ColorDrawable).color)
        return d
    }

    @Test
    fun pickerReportsTouchedColourAndCancelReportsNothing() {
        // Only one field exists in this test, so each colour list holds a single entry.
        val a = TestUtil.startMain()
        val before = colors(a)
        val d = pick(a)
        // Cancel must close the dialog and leave every field with its earlier colour.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(!d.isShowing)
        assertEquals(before, colors(a))
        // A fresh pick confirmed with the positive button must colour the field cyan.
        pick(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(Color.CYAN), colors(a))
    }

    @Test
    fun eachBackgroundStyleLandsWhereItBelongsAndLockedOneShowsLock() {
        val a = TestUtil.startMain()
        // The background list fills in later on the looper. runCatching treats a read that throws,
        // before the list is set, as not ready yet.
        TestUtil.idleUntil { runCatching { a.fontDate.array_all_image.isNotEmpty() }.getOrDefault(false) }
        val backs = a.fontDate.array_all_image
        // Stand-in order: "0" (index 0), textbox_1..textbox_4 (index 1..4, textbox_2 locked).
        assertEquals(listOf(0, 1, 2, 3, 4), backs.map { it.index })
        // Style 0 has no drawable, so its id_2 is 0.
        assertEquals(listOf(0, R.drawable.textbox_1, R.drawable.textbox_2, R.drawable.textbox_3, R.drawable.textbox_4), backs.map { it.id_2 })
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE), backs.map { it.img_look.visibility })
        a.SetNewEdt(1)
        a.findViewById<View>(R.id.txt_back).performClick()
        // Compares constantState, because getDrawable returns a new instance on each call but
        // drawables from the same resource share one state.
        fun from(v: View, id: Int) = v.background?.constantState == a.getDrawable(id)!!.constantState
        // Style 0 is tapped last, so it must clear the shader and backgrounds that the earlier
        // styles left behind.
        for (b in backs.drop(1) + backs[0]) {
            b.performClick()
            // Only the tapped style shows its border. The others become INVISIBLE, not GONE.
            assertEquals(backs.map { if (it === b) View.VISIBLE else View.INVISIBLE }, backs.map { it.img_border.visibility })
            for (e in a.array_edt.map { it.edt_font }) when (b.index) {
                1 -> assertTrue(from(e, R.drawable.textbox_1) && e.paint.shader == null)
                // Style 2 paints the text itself through a BitmapShader, with no field background.
                2 -> assertTrue(e.background == null && e.paint.shader is BitmapShader)
                3 -> assertTrue(from(e, R.drawable.textbox_3) && e.paint.shader == null)
                else -> assertTrue(e.background == null && e.paint.shader == null)
            }
            // Only styles 3 and 4 put their drawable on the backdrop behind the fields.
            when (b.index) {
                0, 1, 2 -> assertNull(a.img_back_font.background)
                else -> assertTrue(from(a.img_back_font, b.id_2))
            }
        }
    }
}
