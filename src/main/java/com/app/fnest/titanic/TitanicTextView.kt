/*
 * Draws its text twice. The first pass is normal; then, when level is set, a second pass uses a
 * tiled wave bitmap as the paint shader, clipped to the bottom level fraction of the view, so the
 * text looks filled to that height. Setting level redraws the view, and null turns the second pass
 * off.
 */
package com.app.fnest.titanic

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.app.fnest.R

class TitanicTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

 private val shader = BitmapShader(BitmapFactory.decodeResource(resources, R.drawable.wave), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
 private val shader_matrix = Matrix()
 var level: Float? = null
  set(value) {
   field = value
   invalidate()
  }

 override fun onDraw(canvas: Canvas) {
  // Cleared first so the normal pass never uses the wave shader left from the previous frame.
  paint.shader = null
  super.onDraw(canvas)
  val f = level ?: return
  // Slides the wave sideways in step with the level.
  shader_matrix.setTranslate(f * width, 0f)
  shader.setLocalMatrix(shader_matrix)
  canvas.save()
  // E.g. level 0.25 on a view 100 px tall fills from y 75 down to 100.
  canvas.clipRect(0f, height * (1 - f), width.toFloat(), height.toFloat())
  paint.shader = shader
  super.onDraw(canvas)
  canvas.restore()
 }
}
