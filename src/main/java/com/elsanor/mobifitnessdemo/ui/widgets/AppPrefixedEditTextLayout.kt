/*
 * A LinearLayout, horizontal by default, holding a prefix TextView and a phone-type EditText, and
 * exposing both so other code can drive them.
 */
package com.elsanor.mobifitnessdemo.ui.widgets

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.*

class AppPrefixedEditTextLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val prefixView = TextView(context)
    private val fieldView = EditText(context).apply { inputType = InputType.TYPE_CLASS_PHONE }

    init {
        addView(prefixView)
        // A zero width with weight 1 lets the field take all the width the prefix leaves.
        addView(fieldView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun getPrefixView(): TextView = prefixView

    fun getFieldView(): EditText = fieldView

    fun setOnPrefixClickListener(listener: () -> Unit) = prefixView.setOnClickListener { listener() }
}
