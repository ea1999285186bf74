/*
 * A tile that shows one imported image. The owner sets uri to the image's file path, and a tap
 * turns that path into a content URI through the app's FileProvider and hands it to
 * MainActivity.CopySticker. The class is open and takes a layout parameter so that
 * CustomBackImport can reuse it; each layout must contain an img_sticker view.
 */
package com.app.fnest.model

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.activity.MainActivity
import java.io.File

open class CustomStickerImport(activity: Activity, layout: Int = R.layout.custom_image) : LinearLayout(activity) {
    var img_sticker: ImageView
    var uri = ""

    init {
        inflate(activity, layout, this)
        img_sticker = findViewById(R.id.img_sticker)
        img_sticker.setOnClickListener {
            (activity as MainActivity).CopySticker(FileProvider.getUriForFile(App.context, activity.packageName + ".provider", File(uri)))
        }
    }
}
