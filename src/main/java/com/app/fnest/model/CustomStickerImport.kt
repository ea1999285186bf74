package com.app.fnest.model

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.app.fnest.App
import com.app.fnest.R
import com.app.fnest.activity.MainActivity
import java.io.File

class CustomStickerImport(activity: Activity) : LinearLayout(activity) {
    var img_sticker: ImageView
    var uri = ""

    init {
        inflate(activity, R.layout.custom_image, this)
        img_sticker = findViewById(R.id.img_sticker)
        img_sticker.setOnClickListener {
            (activity as MainActivity).CopySticker(FileProvider.getUriForFile(App.context, activity.packageName + ".provider", File(uri)))
        }
    }
}
