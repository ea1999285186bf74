/*
 * Runs a colour picker whose state is an HSV triple plus a separate alpha, both set from the
 * default colour each time show is called. Touches on the saturation/value square, the hue strip
 * and the alpha strip write normalised 0..1 coordinates into that state. Update then redraws the
 * gradients, the new-colour swatch and the three cursors from it. The setters take effect only if
 * called before show, which reads them once, and the positive button reports
 * Color.HSVToColor(alpha, hsv) to the listener.
 */
package com.app.fnest.model

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import com.app.fnest.R

/** Colour picker dialog: saturation/value square, hue strip, optional alpha strip, old and new colour. */
class ColorPickerPopUp(val act: Activity) {

    interface OnPickColorListener {
        fun onColorPicked(color: Int)
        fun onCancel()
    }

    private var show_alpha = false
    private var color = Color.BLACK
    private var title = ""
    private var negative = ""
    private var positive = ""
    private var listener: OnPickColorListener? = null
    /**
     * Hue in degrees from 0 to 360, then saturation and value from 0 to 1, the order that
     * Color.colorToHSV writes.
     */
    private val hsv = FloatArray(3)
    /**
     * Kept apart from hsv because HSV carries no alpha; the range is 0..255.
     */
    private var alpha = 255
    private lateinit var view: View
    private lateinit var dialog: AlertDialog

    fun setShowAlpha(show: Boolean) { show_alpha = show }
    fun setDefaultColor(c: Int) { color = c }
    fun setDialogTitle(s: String) { title = s }
    fun setNegativeButtonText(s: String) { negative = s }
    fun setPositiveButtonText(s: String) { positive = s }
    fun setOnPickColorListener(l: OnPickColorListener) { listener = l }

    fun show() {
        view = LayoutInflater.from(act).inflate(R.layout.color_popup, null)
        // Overwrites any picks from an earlier show, so reopening the picker starts from the
        // default colour again.
        Color.colorToHSV(color, hsv)
        alpha = Color.alpha(color)
        view.findViewById<View>(R.id.viewOldColor).setBackgroundColor(color)
        if (!show_alpha)
            for (id in intArrayOf(R.id.alphaImageView, R.id.alpha_overlay, R.id.cursor_alpha))
                view.findViewById<View>(id).visibility = View.GONE
        // x maps straight to saturation, and y is flipped for value so that the top edge is full
        // brightness, e.g. y 0.25 gives value 0.75.
        Touch(R.id.colorPickerView) { x, y -> hsv[1] = x; hsv[2] = 1 - y }
        // The top of the strip is hue 0 and the bottom is 360, e.g. y 0.5 gives 180.
        Touch(R.id.hueImageView) { _, y -> hsv[0] = 360 * y }
        // The top is opaque: y 0 gives 255, y 1 gives 0, and y 0.5 rounds 127.5 up to 128.
        Touch(R.id.alphaImageView) { _, y -> alpha = Math.round(255 * (1 - y)) }
        dialog = AlertDialog.Builder(act).setTitle(title).setView(view)
            .setPositiveButton(positive) { _, _ -> listener?.onColorPicked(Color.HSVToColor(alpha, hsv)) }
            .setNegativeButton(negative) { _, _ -> listener?.onCancel() }
            .create()
        dialog.show()
        // Posted so that the cursors are placed after layout, when the views have their real size.
        view.post { Update() }
    }

    fun dismissDialog() {
        dialog.dismiss()
    }

    private fun Touch(id: Int, set: (Float, Float) -> Unit) {
        view.findViewById<View>(id).setOnTouchListener { v, e ->
            set((e.x / v.width).coerceIn(0f, 1f), (e.y / v.height).coerceIn(0f, 1f))
            Update()
            // Returning true consumes the gesture, so later move events keep arriving.
            true
        }
    }

    private fun Update() {
        val square = view.findViewById<View>(R.id.colorPickerView)
        square.background = LayerDrawable(arrayOf(
            GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Color.WHITE, Color.HSVToColor(floatArrayOf(hsv[0], 1f, 1f)))),
            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.TRANSPARENT, Color.BLACK))))
        val rgb = Color.HSVToColor(hsv)
        view.findViewById<View>(R.id.alpha_overlay).background =
            GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(rgb, rgb and 0xFFFFFF))
        view.findViewById<View>(R.id.viewNewColor).setBackgroundColor(Color.HSVToColor(alpha, hsv))
        Move(R.id.cursor_colorpicker, square, hsv[1], 1 - hsv[2])
        Move(R.id.cursor_hue, view.findViewById(R.id.hueImageView), 0.5f, hsv[0] / 360)
        Move(R.id.cursor_alpha, view.findViewById(R.id.alphaImageView), 0.5f, 1 - alpha / 255f)
    }

    private fun Move(id: Int, on: View, x: Float, y: Float) {
        val cursor = view.findViewById<View>(id)
        // Centres the cursor on the point. on.x and on.y are relative to the parent, so the cursor
        // must share a parent with the view it marks.
        cursor.x = on.x + x * on.width - cursor.width / 2
        cursor.y = on.y + y * on.height - cursor.height / 2
    }
}
