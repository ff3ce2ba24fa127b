/*
 * Keeps a phone EditText shaped by a country mask. Every edit runs format, which rebuilds the text
 * from its digits, and update swaps in a new prefix and mask. Until update is called the mask is
 * empty, so format does nothing and isValid is false.
 */
package com.elsanor.mobifitnessdemo.ui.widgets.phone

import android.text.Editable
import android.widget.EditText
import android.widget.TextView
import com.elsanor.mobifitnessdemo.utils.SimpleTextWatcher

/** A country's phone prefix and the mask of the rest, with '#' for each digit. */
data class PhoneMask(val prefix: String, val mask: String)

class PhoneFieldController(private val prefixView: TextView, private val fieldView: EditText) {
    private var mask = ""
    /**
     * Set while format writes the field, so the watcher call that setText triggers returns at
     * once.
     */
    private var formatting = false

    init {
        fieldView.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) = format()
        })
    }

    fun update(phoneMask: PhoneMask) {
        prefixView.text = phoneMask.prefix
        mask = phoneMask.mask
        format()
    }

    fun isValid(): Boolean = mask.isNotEmpty() && digits().length == mask.count { it == '#' }

    fun getPhoneOnlyDigits(): String = (prefixView.text.toString() + fieldView.text).filter { it.isDigit() }

    fun getPhoneFormatted(): String = "${prefixView.text} ${fieldView.text}"

    private fun digits() = fieldView.text.filter { it.isDigit() }

    private fun format() {
        if (formatting || mask.isEmpty()) return
        val digits = digits()
        val result = StringBuilder()
        var next = 0
        // Digits beyond the mask's '#' count are dropped, and literals after the last digit are
        // never added. With the mask (###) ###-##-## the digits 900123456 give (900) 123-45-6.
        for (c in mask) {
            if (next == digits.length) break
            result.append(if (c == '#') digits[next++] else c)
        }
        if (result.toString() != fieldView.text.toString()) {
            formatting = true
            fieldView.setText(result)
            fieldView.setSelection(result.length)
            formatting = false
        }
    }
}
