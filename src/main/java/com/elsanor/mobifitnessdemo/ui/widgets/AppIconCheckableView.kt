/*
 * A CheckBox whose checked-change callback receives only the new Boolean and drops the button
 * argument of the platform listener.
 */
package com.elsanor.mobifitnessdemo.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

class AppIconCheckableView(context: Context, attrs: AttributeSet?) : CheckBox(context, attrs) {
    fun setCheckedChangeListener(listener: (Boolean) -> Unit) =
        setOnCheckedChangeListener { _, checked -> listener(checked) }
}
