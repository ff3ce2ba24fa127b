/*
 * Account operations: club data, email login, phone code request and confirmation, and the
 * customer's cards.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic

import com.elsanor.mobifitnessdemo.api.network.json.*
import rx.Observable

interface AccountLogic {
    /**
     * The id of the signed-in customer; empty when no one is signed in.
     */
    val customerId: String
    fun getClub(): Observable<ClubJson>
    fun login(email: String, password: String): Observable<CustomerJson>
    fun requestCode(phone: String, type: String): Observable<Boolean>

    /** Signs in when the phone belongs to a customer; otherwise the answer holds registration data. */
    fun confirmCode(phone: String, code: String): Observable<CustomerJson>
    /**
     * Loads the cards of the current customerId.
     */
    fun getCards(): Observable<List<CardJson>>
}
