/*
 * Rows of the cards list, each holding a card's type, number and title as plain strings.
 */
package com.elsanor.mobifitnessdemo.mvp.viewstate

data class UserCardsViewState(val items: List<Item> = emptyList()) {
    data class Item(val type: String, val cardNumber: String, val title: String)
}
