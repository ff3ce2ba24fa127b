/*
 * Formats an amount with two decimals and a dot separator, then the symbol. For example, 12.5 with
 * symbol "X" gives "12.50 X", and an empty symbol leaves a trailing space.
 */
package com.elsanor.mobifitnessdemo.domain.model.utils

import java.util.Locale

data class MoneyFormat(val currency: String = "", val symbol: String = "") {
    fun format(amount: Number): String = String.format(Locale.US, "%.2f %s", amount.toDouble(), symbol)
}
