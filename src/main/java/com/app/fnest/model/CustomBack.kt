/*
 * A background-choice tile for MainActivity. The host code fills id_2, index and look, and a tap
 * on the tile passes those three values to SetBackFont. The activity passed in must be a
 * MainActivity, or the cast in the click handler throws.
 */
package com.app.fnest.model

import android.app.Activity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.app.fnest.R
import com.app.fnest.activity.MainActivity

class CustomBack(activity: Activity) : LinearLayout(activity) {

    var img_btn: ImageView
    var img_look: ImageView
    var img_border: ImageView
    var id_2 = 0
    var look = 0
    var index = 0

    init {
        LayoutInflater.from(activity).inflate(R.layout.custom_background, this)
        img_btn = findViewById(R.id.img_btn)
        img_look = findViewById(R.id.img_look)
        img_border = findViewById(R.id.img_border)
        setOnClickListener {
            (activity as MainActivity).SetBackFont(id_2, index, look)
        }
    }
}
