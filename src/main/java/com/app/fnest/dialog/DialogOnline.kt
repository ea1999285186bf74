/*
 * Builds the sticker dialog in three parts. The first two are rows of images the user imported
 * earlier, listed from comma-separated names stored in prefs under sticker and back. The third is
 * a strip of online stickers fetched from the server. Imported entries are loaded from
 * App.pathSdcard with Glide. Tapping an online sticker downloads it through PermisDownload to a
 * file named after its id, and DownloadTask then passes that file to CopyStickerOnline. The dialog
 * is shown at once; the online strip fills in when the request answers, on the main thread through
 * RetrofitClient's executor.
 */
package com.app.fnest.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.activity.MainActivity
import com.app.fnest.api.ApiInterface
import com.app.fnest.api.RetrofitClient
import com.app.fnest.api.ServerData
import com.app.fnest.model.CustomBackImport
import com.app.fnest.model.CustomStickerImport
import com.bumptech.glide.Glide
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DialogOnline {
    lateinit var li_import_sticker: LinearLayout
    lateinit var li_import_back: LinearLayout

    fun OnlineDialog(activity: Activity) {
        val act = activity as MainActivity
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_online)
        dialog.setCancelable(true)
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog.findViewById<ImageView>(R.id.img_close).setOnClickListener { dialog.dismiss() }
        // Both import buttons leave the dialog open; the picking itself happens in MainActivity.
        dialog.findViewById<LinearLayout>(R.id.li_import).setOnClickListener { act.pickGallerySticker() }
        dialog.findViewById<LinearLayout>(R.id.li_import_ba).setOnClickListener { act.pickGalleryImage() }
        li_import_sticker = dialog.findViewById(R.id.li_import_sticker)
        li_import_back = dialog.findViewById(R.id.li_import_back)
        val re_sticker = dialog.findViewById<LinearLayout>(R.id.re_sticker)

        // Stored names are joined with commas, so an empty store or a trailing comma yields empty
        // strings that the next line skips. For example, "a.png,b.png," gives two rows.
        for (name in act.prefs.GetImport("sticker")!!.split(",")) {
            if (name == "") continue
            val csi = CustomStickerImport(activity)
            // Names are relative to pathSdcard, and the click handler turns this full path into a
            // content URI.
            csi.uri = App.pathSdcard + name
            Glide.with(activity).load(csi.uri).into(csi.img_sticker)
            li_import_sticker.addView(csi)
        }
        for (name in act.prefs.GetImport("back")!!.split(",")) {
            if (name == "") continue
            val cbi = CustomBackImport(activity)
            cbi.uri = App.pathSdcard + name
            // Only background thumbnails get centerCrop, so they fill their box.
            Glide.with(activity).load(cbi.uri).centerCrop().into(cbi.img_sticker)
            li_import_back.addView(cbi)
        }

        RetrofitClient.getRetrofitInstance().create(ApiInterface::class.java).get_sticker()
            .enqueue(object : Callback<List<ServerData.Date>> {
                override fun onResponse(call: Call<List<ServerData.Date>>, response: Response<List<ServerData.Date>>) {
                    // A null body, as for a non-2xx reply, adds nothing and shows no error; only
                    // onFailure shows a toast.
                    val data = response.body() ?: return
                    for (i in data.indices) {
                        val item = LayoutInflater.from(activity).inflate(R.layout.custom_online, re_sticker, false)
                        val img_sticker = item.findViewById<ImageView>(R.id.img_sticker)
                        val progressBar = item.findViewById<ProgressBar>(R.id.progressBar)
                        Glide.with(activity).load(data[i].image).into(img_sticker)
                        img_sticker.setOnClickListener {
                            // Saved under pathSdcard as sticker_<id>.png, e.g. id 7 gives
                            // sticker_7.png, so the same sticker always lands in the same file. i
                            // is passed as the position, but DownloadTask uses the position only
                            // for fonts.
                            act.PermisDownload("sticker", App.pathSdcard + "sticker_" + data[i].id + ".png", data[i].image!!, progressBar, i)
                        }
                        re_sticker.addView(item)
                    }
                }
                override fun onFailure(call: Call<List<ServerData.Date>>, t: Throwable) {
                    // A network failure logs and shows a toast, and the imported rows above stay
                    // usable.
                    Log.e(App.logName, t.toString())
                    App.ShowToastError(activity.getString(R.string.internet))
                }
            })

        val width = activity.resources.displayMetrics.widthPixels
        dialog.window?.setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }
}
