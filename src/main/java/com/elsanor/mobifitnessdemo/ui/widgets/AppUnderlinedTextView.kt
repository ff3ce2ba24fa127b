/*
 * A TextView that draws its text underlined by adding the underline flag to its paint at
 * construction.
 */
package com.elsanor.mobifitnessdemo.ui.widgets

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

class AppUnderlinedTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }
}
