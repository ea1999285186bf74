/*
 * Drives a TitanicTextView's fill level from 0 to 1 and back, two seconds each way, without end.
 * When the view leaves its window the animation stops and level is cleared, so the view draws as
 * plain text.
 */
package com.app.fnest.titanic

import android.animation.ValueAnimator
import android.view.View

class Titanic {

 fun start(textView: TitanicTextView) {
  val animator = ValueAnimator.ofFloat(0f, 1f)
  animator.duration = 2000
  animator.repeatCount = ValueAnimator.INFINITE
  // REVERSE makes each cycle fall back from 1 to 0 instead of jumping back to 0.
  animator.repeatMode = ValueAnimator.REVERSE
  animator.addUpdateListener { textView.level = it.animatedValue as Float }
  textView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
   override fun onViewAttachedToWindow(v: View) {}
   override fun onViewDetachedFromWindow(v: View) {
    animator.cancel()
    textView.level = null
   }
  })
  animator.start()
 }
}
