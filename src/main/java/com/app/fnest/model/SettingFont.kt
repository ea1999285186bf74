/*
 * Runs a panel of three seek bars that send line, word and letter spacing values to MainActivity.
 * Main finds the views in the activity's layout and wires their listeners, and it must run before
 * AnimationIn or AnimationOut, which both use re_up. Each slider shows its value in its counter
 * and passes it to MainActivity.SetChangeSetting with the tag "line", "word" or "letter".
 * AnimationIn and AnimationOut slide the re_up container in and out and switch its visibility
 * around the animation.
 */
package com.app.fnest.model

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.app.fnest.R
import com.app.fnest.activity.MainActivity
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

class SettingFont {
    lateinit var act: Activity
    lateinit var li_set: LinearLayout
    lateinit var txt_count_1: TextView
    lateinit var txt_count_2: TextView
    lateinit var txt_count_3: TextView
    lateinit var seekBar_1: SeekBar
    lateinit var seekBar_2: SeekBar
    lateinit var seekBar_3: SeekBar
    lateinit var re_up: RelativeLayout
    lateinit var img_close: ImageView
    /**
     * Starts true, and within this class only AnimationOut changes it, setting it to false.
     */
    var active = true

    fun Main(activity: Activity){
        this.act = activity

        li_set = act.findViewById<LinearLayout>(R.id.li_set)
        // The empty listener makes li_set clickable, so touches on it are handled there and not
        // passed to a parent such as re_up, whose click closes the panel.
        li_set.setOnClickListener {  }
        re_up = act.findViewById<RelativeLayout>(R.id.re_up)
        re_up.setOnClickListener {
            AnimationOut()
        }
        img_close = act.findViewById<ImageView>(R.id.img_close)
        img_close.setOnClickListener {
            AnimationOut()
        }
        txt_count_1 = act.findViewById<TextView>(R.id.txt_count_1)
        txt_count_2 = act.findViewById<TextView>(R.id.txt_count_2)
        txt_count_3 = act.findViewById<TextView>(R.id.txt_count_3)
        seekBar_1 = act.findViewById<SeekBar>(R.id.seekBar_1)
        seekBar_1.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seek: SeekBar) {}

            override fun onStartTrackingTouch(seek: SeekBar) {}

            override fun onProgressChanged(seek: SeekBar,
                                           progress: Int, fromUser: Boolean) {
                // The progress is shifted down by 10 and then doubled for MainActivity. For
                // example, progress 15 shows 5 and sends 10f, and progress 0 shows -10 and sends
                // -20f.
                val spaceL = progress - 10
                txt_count_1.text = spaceL.toString()
                // This cast throws ClassCastException if Main was given an activity that is not a
                // MainActivity.
                val mainActivity = activity as MainActivity
                mainActivity.SetChangeSetting(spaceL.toFloat() * 2, "line")
            }
        })
        seekBar_2 = act.findViewById<SeekBar>(R.id.seekBar_2)
        // These calls run before the listener is attached, so setting the starting progress does
        // not reach SetChangeSetting.
        seekBar_2.setProgress(0)
        seekBar_2.setMax(10)
        seekBar_2.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seek: SeekBar) {}

            override fun onStartTrackingTouch(seek: SeekBar) {}

            override fun onProgressChanged(seek: SeekBar,
                                           progress: Int, fromUser: Boolean) {
                // Unlike the line value, the word value is sent unshifted and unscaled, in the
                // range 0 to 10.
                txt_count_2.text = progress.toString()
                val mainActivity = activity as MainActivity
                mainActivity.SetChangeSetting(progress.toFloat(), "word")
            }
        })
        seekBar_3 = act.findViewById<SeekBar>(R.id.seekBar_3)
        seekBar_3.setMax(10)
        seekBar_3.setProgress(0)
        seekBar_3.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seek: SeekBar) {}

            override fun onStartTrackingTouch(seek: SeekBar) {}

            override fun onProgressChanged(seek: SeekBar,
                                           progress: Int, fromUser: Boolean) {
                txt_count_3.text = progress.toString()
                val mainActivity = activity as MainActivity
                mainActivity.SetChangeSetting(progress.toFloat(), "letter")
            }
        })
    }

    fun AnimationIn(){
        // The panel is made visible only after a 100 ms delay, and then it slides up.
        Handler().postDelayed({
            re_up.visibility = View.VISIBLE
            YoYo.with(Techniques.SlideInUp)
                .duration(400)
                .repeat(0)
                .playOn(re_up)
        }, 100)
    }

    fun AnimationOut(){
        // The flag is cleared at once, before the slide-out animation finishes.
        active = false
        YoYo.with(Techniques.SlideOutDown)
            .duration(300)
            .repeat(0)
            .playOn(re_up)
        // The 300 ms delay matches the animation's length, so re_up is hidden only after the
        // slide-out ends instead of cutting it off.
        Handler().postDelayed({
            re_up.visibility = View.GONE
        }, 300)
    }
}
