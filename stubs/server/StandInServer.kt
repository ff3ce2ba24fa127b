/*
 * Runs a MockWebServer on port 18089, once start is called, and answers each request from
 * in-memory clubs, countries, prices and customers. Each request is routed by its path, with
 * all-digit segments read as "#", and the answer is wrapped as JSON under "result"; a Failure
 * gives a 400 whose body is the error type. Paths with no route go to page, which answers only
 * /pay/<uuid>. Balances, sentCodes and transactions change as calls come in, so auth/code must
 * come before auth/confirm. Likewise, a card payment reports success in payment/status only after
 * its pay link is opened, which also adds any refill to the balance once.
 */
package stubs.server

import com.google.gson.Gson
import okhttp3.mockwebserver.*
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import java.util.UUID
import kotlin.math.abs
import kotlin.math.min

/** Stand-in for the clubs' server (tests only): answers every ServerApi endpoint from its data. */
class StandInServer : Dispatcher() {

    class Customer(val id: String, val email: String, val password: String, val phone: String,
                   val settings: Map<String, String>, var balance: Double, var bonus: Double,
                   val cards: List<Map<String, String>>)

    class Transaction(val customer: Customer, val refill: Double, var paid: Boolean = false)

    val customers = mutableListOf(
        Customer("100", "anna@example.com", "secret", "79001234567", mapOf("name" to "Anna"), 5000.0, 300.0,
            listOf(mapOf("type" to "CARD", "number" to "1234 5678", "title" to "Club card"),
                mapOf("type" to "PASS", "number" to "P-0001", "title" to "Gym pass")))
    )

    /** The codes "sent" by SMS, call or WhatsApp, by phone digits. */
    val sentCodes = mutableMapOf<String, String>()
    val transactions = mutableMapOf<String, Transaction>()

    private val server = MockWebServer().also { it.dispatcher = this }
    private val gson = Gson()
    private val clubs = mapOf(
        1L to club("Sunrise Fitness", "RU", listOf("call", "sms", "whats_app"), "http://localhost:18089/rules", false),
        2L to club("Seaside Gym", "BY", listOf("email"), "", true),
        3L to club("North Club", "RU", listOf("outgoing_telegram", "outgoing_call"), "", false),
        4L to club("Closed Club", "RU", listOf(), "", false)
    )
    private val countries = listOf(
        mapOf("code" to "RU", "title" to "Russia", "prefix" to "+7", "mask" to "(###) ###-##-##", "currency" to "RUB", "symbol" to "₽"),
        mapOf("code" to "BY", "title" to "Belarus", "prefix" to "+375", "mask" to "(##) ###-##-##", "currency" to "BYN", "symbol" to "Br")
    )
    private val prices = mapOf("p1" to 1500.0, "p2" to 700.0, "free" to 0.0)
    private val promoCodes = mapOf("HALF" to 0.5)

    fun start() = server.start(18089)

    fun stop() = server.shutdown()

    private class Failure(type: String) : Exception(type)

    private fun club(title: String, country: String, types: List<String>, rulesUrl: String, mixed: Boolean) = mapOf(
        "title" to title, "country" to country, "rulesUrl" to rulesUrl, "customerScheme" to listOf("name"),
        "registrationUrl" to "http://localhost:18089/join",
        "authTypes" to types.mapIndexed { i, id -> mapOf("id" to id, "order" to i) }, "mixed" to mixed
    )

    @Suppress("UNCHECKED_CAST")
    override fun dispatch(request: RecordedRequest): MockResponse = try {
        val url = request.requestUrl!!
        val path = url.encodedPath().trim('/').split('/')
        val body = request.body.readUtf8().takeIf { it.isNotEmpty() }
            ?.let { gson.fromJson(it, Map::class.java) as Map<String, Any?> }.orEmpty()
        val ids = url.queryParameterValues("ids").filterNotNull()
        val result: Any? = when (path.joinToString("/") { if (it.all(Char::isDigit)) "#" else it }) {
            "clubs/#" -> clubs[path[1].toLong()]
            "countries" -> countries
            "auth/login" -> customers.find { it.email == body["email"] && it.password == body["password"] }
                ?.let(::customerJson) ?: throw Failure("WRONG_CREDENTIALS")
            "auth/code" -> true.also { sentCodes[digits(body["phone"])] = (1000..9999).random().toString() }
            "auth/confirm" -> confirm(digits(body["phone"]), body["code"])
            "customers/#/cards" -> customer(path[1]).cards
            "clubs/#/rent/slots" -> rentSlots(LocalDate.parse(url.queryParameter("date")))
            "payment/types" -> paymentTypes(ids, url.queryParameter("promoCode").orEmpty(), customer(url.queryParameter("customerId")), url.queryParameter("clubId"))
            "payment/review" -> mapOf("price" to price(body["ids"] as List<String>, body["promocode"] as String?,
                (body["payments"] as List<Map<String, Any?>>).map { it["type"] }))
            "payment" -> pay(body, customer(url.queryParameter("customerId")))
            "payment/status" -> mapOf("status" to if (transactions[url.queryParameter("transactionId")]?.paid == true) "success" else "pending")
            else -> return page(path)
        }
        MockResponse().setBody(gson.toJson(mapOf("result" to result)))
    } catch (e: Failure) {
        MockResponse().setResponseCode(400).setBody(e.message!!)
    }

    // The payment page of a card transaction: opening it pays the transaction.
    private fun page(path: List<String>): MockResponse {
        val transaction = transactions[path.last()].takeIf { path.first() == "pay" } ?: return MockResponse().setResponseCode(404)
        if (!transaction.paid) transaction.customer.balance += transaction.refill
        transaction.paid = true
        return MockResponse().setBody("<html>Paid</html>")
    }

    private fun digits(phone: Any?) = phone.toString().filter(Char::isDigit)

    private fun customer(id: String?) = customers.find { it.id == id } ?: throw Failure("EXTERNAL_ERROR")

    private fun customerJson(customer: Customer) = mapOf("customerId" to customer.id, "settings" to customer.settings)

    private fun confirm(phone: String, code: Any?): Any {
        if (sentCodes[phone] != code) throw Failure("WRONG_CODE")
        sentCodes.remove(phone)
        return customers.find { it.phone == phone }?.let(::customerJson) ?: mapOf("registrationData" to phone)
    }

    // Half-hour slots from 8:00 to 22:00; evenings and weekends cost more.
    private fun rentSlots(day: LocalDate) = mapOf("minLength" to 60, "slots" to (16 until 44).map { half ->
        val time = day.toDateTime(LocalTime(half / 2, half % 2 * 30))
        mapOf("time" to time.millis, "length" to 30,
            "price" to 400.0 + (if (half >= 36) 200 else 0) + (if (day.dayOfWeek >= 6) 100 else 0))
    })

    // The price of the ids after the promo code, 5% less when the account pays.
    private fun price(ids: List<String>, promoCode: String?, types: Collection<Any?>) =
        ids.sumOf { prices[it] ?: 0.0 } * (1 - (promoCodes[promoCode] ?: 0.0)) * (if ("account" in types) 0.95 else 1.0)

    private fun paymentTypes(ids: List<String>, promoCode: String, customer: Customer, clubId: String?): Map<String, Any?> {
        val fullPrice = ids.sumOf { prices[it] ?: 0.0 }
        val price = price(ids, promoCode, emptyList())
        val types = listOf(
            mapOf("id" to "account-${customer.id}", "type" to "account", "name" to "Account", "amount" to min(customer.balance, price), "availableAmount" to customer.balance),
            mapOf("id" to "bonus-${customer.id}", "type" to "bonus", "name" to "Bonuses", "amount" to min(customer.bonus, price), "availableAmount" to customer.bonus),
            mapOf("type" to "card", "name" to "Bank card", "amount" to price, "methods" to listOf("card", "sbp"))
        ) + listOfNotNull(mapOf("type" to "mixed").takeIf { clubs[clubId?.toLong()]?.get("mixed") == true })
        return mapOf("price" to price, "fullPrice" to fullPrice, "promoCode" to promoCode.takeIf { it in promoCodes }, "types" to types)
    }

    @Suppress("UNCHECKED_CAST")
    private fun pay(body: Map<String, Any?>, customer: Customer): Map<String, Any?> {
        val payments = (body["payments"] as List<Map<String, Any?>>).associate { it["type"] as String to it["amount"] as Double }
        val refill = body["flow"] == "refill"
        if (!refill && abs(payments.values.sum() - price(body["ids"] as List<String>, body["promocode"] as String?, payments.keys)) > 0.01) {
            throw Failure("EXTERNAL_ERROR")
        }
        val account = payments["account"] ?: 0.0
        val bonus = payments["bonus"] ?: 0.0
        if (account > customer.balance || bonus > customer.bonus) throw Failure("NOT_ENOUGH_FUNDS")
        customer.balance -= account
        customer.bonus -= bonus
        val card = payments["card"] ?: return mapOf("result" to 0)
        val uuid = UUID.randomUUID().toString()
        transactions[uuid] = Transaction(customer, if (refill) card else 0.0)
        return mapOf("result" to 1, "uuid" to uuid, "link" to "http://localhost:18089/pay/$uuid")
    }
}
