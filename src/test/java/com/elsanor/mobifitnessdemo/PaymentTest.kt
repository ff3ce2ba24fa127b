package com.elsanor.mobifitnessdemo

import android.view.View
import android.widget.*
import com.elsanor.mobifitnessdemo.api.network.json.CustomerJson
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.PaymentLogicImpl
import com.elsanor.mobifitnessdemo.ui.common.DesignActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

class PaymentTest : AppTest() {
    private lateinit var form: DesignActivity
    private val list get() = form.findViewById<ListView>(R.id.paymentTypesList)
    private fun text(id: Int) = form.findViewById<TextView>(id).text.toString()

    @Before
    fun signIn() = app.accountPrefs.save(CustomerJson("100", null, null))

    /**
     * extras[0] is always the ids, and only the p1,p2 case enters the promo code first.
     */
    private fun pay(position: Int, price: String, vararg extras: Pair<String, String>) {
        form = start("payment_form", *extras)
        await { list.adapter.count > position }
        if (extras[0].second == "p1,p2") {
            form.findViewById<EditText>(R.id.paymentPromoField).setText("HALF")
            form.findViewById<View>(R.id.paymentPromoButton).performClick()
            await { text(R.id.paymentPriceView) == price }
        }
        shadowOf(list).performItemClick(position)
        await { text(R.id.paymentPriceView) == price && form.findViewById<View>(R.id.paymentPayButton).isEnabled }
        form.findViewById<View>(R.id.paymentPayButton).performClick()
    }

    private fun awaitPage() = await { shadowOf(form).peekNextStartedActivityForResult() != null }
        .let { shadowOf(form).nextStartedActivityForResult.intent }

    @Test
    fun paysFromTheAccountWithAReviewedPrice() {
        // Position 0 is the account: 1500 × 0.95 = 1425, leaving 5000 − 1425 = 3575 on the
        // balance.
        pay(0, "1425.00 ₽", "ids" to "p1")
        await { text(R.id.paymentStatusView) == "Payment successful" }
        assertEquals(3575.0, server.customers[0].balance, 0.001)
    }

    @Test
    fun paysByCardAndAsksAgainWhilePending() {
        // Position 2 is the card: (1500 + 700) × 0.5 = 1100, with no account discount.
        pay(2, "1100.00 ₽", "ids" to "p1,p2")
        val page = awaitPage()
        // Returning from the page with result 0 leaves the transaction pending until its URL is
        // read, after which the status turns successful.
        shadowOf(form).receiveResult(page, 0, null)
        Thread.sleep(1000)
        URL(page.getStringExtra("url")).readText()
        await { text(R.id.paymentStatusView) == "Payment successful" }
    }

    @Test
    fun refillIsPaidByCardOnly() {
        // A refill skips the server's price check, and opening its page adds the card amount: 5000
        // + 200 = 5200.
        pay(1, "200.00 ₽", "ids" to "account-100", "flow" to "refill", "amount" to "200")
        assertEquals(2, list.adapter.count)
        URL(awaitPage().getStringExtra("url")).readText()
        assertEquals(5200.0, server.customers[0].balance, 0.001)
    }

    @Test
    fun typesAndSelection() {
        val logic = app.paymentLogic as PaymentLogicImpl
        // Loads the model for one id and club, then updates the selection, blocking for the first
        // emission.
        fun load(clubId: String, id: String) = logic.initPaymentModel(PaymentModel.InitProperties("shop", clubId, listOf(id), "100"))
            .flatMap { logic.updateSelectionProperties() }.toBlocking().first()
        assertEquals(setOf("account_free"), load("1", "free").selectionProperties.paymentsTypeMap.keys)
        assertEquals(setOf("bonus", "account", "card"), load("2", "p1").selectionMap.keys)
        fun payment(type: String, amount: Number, available: Number = amount) =
            type to PaymentModel.Payment(type, amount, type, available, listOf(), "", false)
        // Spreading a price of 1000: the account covers its 600, the bonus rises to its 300
        // available, and the card takes the remaining 100.
        val spread = logic.updateSelectionAmountValuesWithNewPrice(
            mapOf(payment("account", 600), payment("bonus", 100, 300), payment("card", 500)), 1000f)
        assertEquals(listOf(600f, 300f, 100f), spread.values.map { it.amount })
    }
}
