/*
 * A colour swatch tile. When tapped, it sends its color to MainActivity.SetChangeSetting under the
 * key color, converted with toFloat to fit that method's parameter.
 */
package com.app.fnest.model

import android.app.Activity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.app.fnest.R
import com.app.fnest.activity.MainActivity

class CustomColor(activity: Activity) : LinearLayout(activity) {

    var card_color: CardView
    var color = 0

    init {
        LayoutInflater.from(activity).inflate(R.layout.custom_color, this)
        card_color = findViewById(R.id.card_color)
        setOnClickListener {
            (activity as MainActivity).SetChangeSetting(color.toFloat(), "color")
        }
    }
}
