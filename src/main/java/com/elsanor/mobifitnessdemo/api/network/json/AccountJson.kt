/*
 * Gson models for club, country, login, code and customer data. Every field the server fills is
 * nullable, so a field missing from the JSON is left null rather than failing.
 */
package com.elsanor.mobifitnessdemo.api.network.json

class ClubJson(
    val title: String?,
    val isSingleClub: Boolean?,
    val country: String?,
    val rulesUrl: String?,
    val registrationUrl: String?,
    val authTypes: List<AuthTypeJson>?,
    val customerScheme: List<String>?,
    val welcomeButtonAction: String?,
    val designStyle: String?,
    val designVariant: String?
)

class AuthTypeJson(val id: String?, val order: Int?)

class CountryJson(val code: String?, val title: String?, val prefix: String?, val mask: String?, val currency: String?, val symbol: String?)

class LoginArgsJson(val email: String, val password: String)

/**
 * Gson leaves out null fields by default, so requestCode sends only phone and type, and
 * confirmCode sends only phone and code.
 */
class CodeArgsJson(val phone: String, val type: String? = null, val code: String? = null)

/** A known customer, or the registration data for a phone that has none. */
class CustomerJson(val customerId: String?, val settings: Map<String, String>?, val registrationData: String?)

class CardJson(val type: String?, val number: String?, val title: String?)

/**
 * A missing time, length or price is read as 0 by RentLogicImpl.
 */
class RentSlotsJson(val minLength: Int?, val slots: List<SlotJson>?) {
    class SlotJson(val time: Long?, val length: Int?, val price: Double?)
}
