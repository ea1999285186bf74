/*
 * Shows radio buttons for seven language codes and checks the one that matches the stored app
 * language. A click saves the new code and restarts the Setting screen. codes and radios are
 * parallel arrays, so position i in one must match position i in the other, and adding a language
 * means adding to both.
 */
package com.app.fnest.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.RadioButton

import com.app.fnest.R
import com.app.fnest.activity.Setting
import com.app.fnest.model.Prefs

class DialogLanguage {
    fun LanguageDialog(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_lang)
        dialog.setCancelable(true)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val prefs = Prefs()
        prefs.Main(activity)

        val codes = arrayOf("en", "fa", "ar", "ru", "tr", "hi", "zh-CN")
        val radios = arrayOf(R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5, R.id.radio_6, R.id.radio_7)
        for (i in radios.indices) {
            val radio = dialog.findViewById<RadioButton>(radios[i])
            // Exactly one radio is checked when the stored code is in the list, and none when it
            // is not.
            radio.isChecked = codes[i] == prefs.GetLanguageApp()
            radio.setOnClickListener {
                prefs.SetLanguageApp(codes[i])
                // Dismissed first so the dialog window is not left attached when the activity
                // finishes.
                dialog.dismiss()
                // Reopening the screen inflates it again with the new language's strings.
                activity.startActivity(Intent(activity, Setting::class.java))
                activity.finish()
            }
        }
        dialog.show()
    }
}
