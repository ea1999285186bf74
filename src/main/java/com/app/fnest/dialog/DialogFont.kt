/*
 * Shows a full-width dialog with one row for each font in MainActivity.fontDate.array_date, and a
 * download or a remove button depending on whether the file already exists in App.pathFontZarin.
 * Downloads go through MainActivity.PermisDownload with the row's progress bar and index. The
 * li_down field is kept so that DownloadTask can later find that row and swap its buttons.
 * Removing a font deletes its file, sets the hidden flag for its id in prefs and rebuilds the font
 * list through fontDate.SetRecycle.
 */
package com.app.fnest.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.activity.MainActivity
import java.io.File

class DialogFont {
    /**
     * Public and lateinit because DownloadTask.Finish reads it. It holds the rows of the dialog
     * opened most recently and throws if read before FontDialog runs.
     */
    lateinit var li_down: LinearLayout

    fun FontDialog(activity: Activity) {
        val main = activity as MainActivity
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_font)
        dialog.setCancelable(true)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        li_down = dialog.findViewById(R.id.li_down)
        val txt_close: TextView = dialog.findViewById(R.id.txt_close)
        txt_close.setOnClickListener { dialog.dismiss() }

        // Row i of li_down is entry i of array_date, so DownloadTask finds its row by pos.
        val array_date = main.fontDate.array_date
        for (i in array_date.indices) {
            val date = array_date[i]
            val row = LayoutInflater.from(activity).inflate(R.layout.custom_font_down, li_down, false)
            // The row is added before the name check so that a hidden row still takes its index,
            // which keeps the row-to-entry mapping intact.
            li_down.addView(row)
            // A name that is not a plain file name would leave the font folder.
            if (File(date.font!!).name != date.font) {
                row.visibility = View.GONE
                continue
            }
            val path = App.pathFontZarin + date.font
            val img_down: ImageView = row.findViewById(R.id.img_down)
            val img_remove: ImageView = row.findViewById(R.id.img_remove)
            val progressBar: ProgressBar = row.findViewById(R.id.progressBar)
            row.findViewById<TextView>(R.id.txt_name).text = date.font
            // Downloaded state comes from the file system when the dialog opens, so a file left by
            // an earlier run shows as removable.
            val down = File(path).exists()
            img_down.visibility = if (down) View.GONE else View.VISIBLE
            img_remove.visibility = if (down) View.VISIBLE else View.GONE

            img_down.setOnClickListener {
                // Clears the hidden flag for this id before the download starts; the remove button
                // sets it to true again.
                main.prefs.SetHiden(date.id!!, false)
                // The URL is url_font + type_name + "/" + font, e.g. type_name bold and font a.ttf
                // give server plus fonts/bold/a.ttf. The index i lets DownloadTask find this row.
                main.PermisDownload("font", path, App.url_font + date.type_name + "/" + date.font, progressBar, i)
            }
            img_remove.setOnClickListener {
                // delete returns false instead of throwing when the file is already gone, and the
                // buttons are swapped either way.
                File(path).delete()
                main.prefs.SetHiden(date.id!!, true)
                img_remove.visibility = View.GONE
                img_down.visibility = View.VISIBLE
                main.fontDate.SetRecycle()
            }
        }

        // Set after setContentView and before show so the window spans the full screen width.
        val width = activity.resources.displayMetrics.widthPixels
        dialog.window?.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }
}
