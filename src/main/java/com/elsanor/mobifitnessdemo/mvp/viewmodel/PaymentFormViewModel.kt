/*
 * Snapshot that PaymentFormFragment draws: whether a payment is running, a status that it maps to
 * a message, the formatted price and the payment types on offer.
 */
package com.elsanor.mobifitnessdemo.mvp.viewmodel

data class PaymentFormViewModel(
    val isProcessing: Boolean = false,
    val formStatus: String = "",
    val price: String = "",
    val items: List<Item> = emptyList()
) {
    /** A payment type to choose; one without an id is chosen by its type. */
    data class Item(val id: String, val type: String, val title: String, val selected: Boolean)
}
