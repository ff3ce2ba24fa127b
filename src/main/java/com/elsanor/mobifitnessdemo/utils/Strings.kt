/*
 * Returns the string itself, or null when it is null or blank.
 */
package com.elsanor.mobifitnessdemo.utils

fun String?.takeIfNotBlank(): String? = this?.takeIf { it.isNotBlank() }
