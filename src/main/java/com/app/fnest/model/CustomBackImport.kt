/*
 * The same imported-image tile as CustomStickerImport, inflated from the background layout
 * instead.
 */
package com.app.fnest.model

import android.app.Activity
import com.app.fnest.R

class CustomBackImport(activity: Activity) : CustomStickerImport(activity, R.layout.custom_image_back)
