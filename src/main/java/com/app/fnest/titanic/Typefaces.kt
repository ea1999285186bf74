/*
 * Loads each asset font once per name and returns the cached Typeface afterwards. The HashMap
 * keeps every loaded font for the life of the process.
 */
package com.app.fnest.titanic

import android.content.Context
import android.graphics.Typeface

object Typefaces {

 private val cache = HashMap<String, Typeface>()

 fun get(context: Context, name: String): Typeface =
  cache.getOrPut(name) { Typeface.createFromAsset(context.assets, name) }
}
