package com.elsanor.mobifitnessdemo.utils

object ProfileUtils {
    /** True when a field that the customer scheme requires is missing or blank in the settings. */
    fun isCustomerDataUpdateRequired(settings: Map<String, String>, customerScheme: Set<String>): Boolean =
        customerScheme.any { settings[it].isNullOrBlank() }
}
