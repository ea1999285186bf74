/*
 * One line of the text editor: an EditText whose handlers grow and shrink MainActivity's list of
 * lines and restyle the text. Enter or the IME action asks MainActivity to add a field at id_2 + 1
 * and then focuses that field through array_edt. Delete on an empty field other than the first
 * asks MainActivity to remove this one. Every text change calls SetBackImage. The Set methods
 * switch between a background resource and a bitmap shader fill, or change the vertical padding.
 */
package com.app.fnest.model

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Shader
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import com.app.fnest.R
import com.app.fnest.activity.MainActivity

class CustomEditeText(activity: Activity) : LinearLayout(activity) {

    var li_edt: LinearLayout
    var edt_font: EditText
    /**
     * This field's position in MainActivity.array_edt. 0 is the first line, which Delete never
     * removes.
     */
    var id_2 = 0

    init {
        LayoutInflater.from(activity).inflate(R.layout.custom_edittext, this)
        li_edt = findViewById(R.id.li_edt)
        edt_font = findViewById(R.id.edt_font)
        val main = activity as MainActivity
        // Enter (key or IME action) opens a new field after this one; both key actions are
        // consumed so the key-up does not move focus on.
        edt_font.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) NewLine(main)
                true
            } else if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && id_2 > 0 && edt_font.text.isEmpty()) {
                main.SetDelEdt(id_2)
                true
            } else false
        }
        // Fires for any editor action, because the action id is not checked.
        edt_font.setOnEditorActionListener { _, _, _ ->
            NewLine(main)
            true
        }
        edt_font.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs on every change to the text, whether it comes from typing or from code.
                main.SetBackImage()
            }
        })
    }

    fun NewLine(main: MainActivity) {
        main.SetNewEdt(id_2 + 1)
        // Relies on SetNewEdt having placed the new field at index id_2 + 1 before this lookup.
        main.array_edt[id_2 + 1].Show()
    }

    fun Show() {
        edt_font.requestFocus()
        // Moves the caret to the end so typing continues after the existing text.
        edt_font.setSelection(edt_font.text.length)
    }

    fun SetBackLine(bg: Int) {
        // Clears any shader left by SetImageText so that plain drawing returns.
        edt_font.paint.shader = null
        edt_font.setBackgroundResource(bg)
    }

    fun SetImageText(bg: Int) {
        // The background is removed so that the textured glyphs are the only fill shown.
        edt_font.setBackgroundResource(0)
        val bitmap = BitmapFactory.decodeResource(resources, bg)
        // REPEAT tiles the bitmap in both directions, so the glyphs show the image through their
        // shapes.
        edt_font.paint.shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        edt_font.invalidate()
    }

    // The line slider sends -20..20: the padding runs from 0 to 20 dp, 10 dp at the middle.
    fun SetPading(n: Int) {
        // E.g. on a density-2 screen, n 0 gives 20 px, n -20 gives 0 and n 20 gives 40, applied to
        // the top and bottom only.
        val p = ((20 + n) * resources.displayMetrics.density / 2).toInt()
        edt_font.setPadding(edt_font.paddingLeft, p, edt_font.paddingRight, p)
    }
}
