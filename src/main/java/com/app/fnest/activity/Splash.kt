/*
 * Shows the app name with the Titanic text animation in a bundled font, then after 5.5 seconds
 * opens MainActivity.
 */
package com.app.fnest.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.app.fnest.R
import com.app.fnest.titanic.Titanic
import com.app.fnest.titanic.TitanicTextView
import com.app.fnest.titanic.Typefaces

class Splash : AppCompatActivity() {

 lateinit var tv: TitanicTextView
 val handler = Handler()
 override fun onCreate(savedInstanceState: Bundle?) {
  super.onCreate(savedInstanceState)
  setContentView(R.layout.activity_splash)
  window.statusBarColor = resources.getColor(R.color.splash)
  tv = findViewById(R.id.my_text_view)
  tv.setTypeface(Typefaces.get(this, "segoeuiz.ttf"))
  val titanic = Titanic()
  titanic.start(tv)
  handler.postDelayed({
   SetMain()
  }, 5500)
 }

 // Leaving the splash early (back) drops the pending start of the editor.
 override fun onDestroy() {
  handler.removeCallbacksAndMessages(null)
  super.onDestroy()
 }

 /**
  * Finishing right after the start removes the splash from the back stack, so back from
  * MainActivity does not return here.
  */
 fun SetMain() {
  startActivity(Intent(this, MainActivity::class.java))
  finish()
 }
}
