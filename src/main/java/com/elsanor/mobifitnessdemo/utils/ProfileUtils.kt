/*
 * True if any scheme key maps to a missing or blank setting.
 */
package com.elsanor.mobifitnessdemo.utils

object ProfileUtils {
    fun isCustomerDataUpdateRequired(settings: Map<String, String>, customerScheme: Set<String>): Boolean =
        customerScheme.any { settings[it].isNullOrBlank() }
}
