/*
 * The payment form screen. When ready, it hands the presenter the purchase described by its
 * arguments. It then redraws from every model the presenter sends: price, payment types with the
 * selected one checked, progress and a status line. Taps on a type, on the promo button or on pay
 * go to the presenter. A payment page opens in the web screen, and coming back from it makes the
 * presenter check the payment status.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.*
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.domain.model.entity.PaymentModel
import com.elsanor.mobifitnessdemo.mvp.presenter.PaymentFormPresenter
import com.elsanor.mobifitnessdemo.mvp.view.PaymentFormView
import com.elsanor.mobifitnessdemo.mvp.viewmodel.PaymentFormViewModel
import com.elsanor.mobifitnessdemo.ui.common.*

/**
 * Pays a purchase for the signed-in customer. Extras: flow, clubId, ids (comma-separated) and
 * amount.
 */
class PaymentFormFragment : DesignMvpFragment<PaymentFormView, PaymentFormPresenter>(), PaymentFormView {

    override val componentName: String = "payment_form"

    override fun getCanvasLayoutId(variant: String): Int = R.layout.component_payment_form

    private lateinit var priceView: TextView
    private lateinit var statusView: TextView
    private lateinit var progressView: View
    private lateinit var payButton: View
    private lateinit var typesAdapter: ArrayAdapter<String>
    // Items of the last model, in row order. A row click indexes this list, so it is replaced in
    // the same redraw as the adapter rows.
    private var items = emptyList<PaymentFormViewModel.Item>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        priceView = view.findViewById(R.id.paymentPriceView)
        statusView = view.findViewById(R.id.paymentStatusView)
        progressView = view.findViewById(R.id.paymentProgressBar)
        payButton = view.findViewById(R.id.paymentPayButton)
        // Rows are plain titles; onDataLoaded adds the selection mark as text.
        typesAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1)
        with(view.findViewById<ListView>(R.id.paymentTypesList)) {
            adapter = typesAdapter
            // A position maps to an item because onDataLoaded builds the rows from this same list
            // in the same order.
            setOnItemClickListener { _, _, position, _ -> presenter.selectPayment(items[position]) }
        }
        val promoField = view.findViewById<EditText>(R.id.paymentPromoField)
        view.findViewById<View>(R.id.paymentPromoButton).setOnClickListener {
            // The field's text is sent exactly as typed when the button is clicked.
            presenter.setPromoCode(promoField.text.toString())
        }
        payButton.setOnClickListener { presenter.payment() }
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Runs after super has attached the view. Missing extras fall back to flow "shop", the
        // current club's id, no object ids and amount 0.0. For example, ids "12,,34" gives 12 and
        // 34, because blank parts are dropped. An amount that is not a number also becomes 0.0.
        presenter.init(
            PaymentModel.InitProperties(
                flow = arguments.getString("flow") ?: "shop",
                clubId = arguments.getString("clubId") ?: app.clubPrefs.id.toString(),
                objectIds = arguments.getString("ids").orEmpty().split(",").filter { it.isNotBlank() },
                amount = arguments.getString("amount")?.toDoubleOrNull() ?: 0.0
            )
        )
    }

    override fun onDataLoaded(model: PaymentFormViewModel) {
        // Stored before the rows are rebuilt, so clicks after this redraw map to the new items.
        items = model.items
        priceView.text = model.price
        typesAdapter.clear()
        // For example, items Card (selected) and Cash give the rows "✓ Card" and "Cash".
        typesAdapter.addAll(items.map { (if (it.selected) "✓ " else "") + it.title })
        progressView.visibility = if (model.isProcessing) View.VISIBLE else View.GONE
        // Pay is enabled only when no payment is running and some type is selected.
        payButton.isEnabled = !model.isProcessing && items.any { it.selected }
        // An empty status clears the line. Any status other than success or pending is shown as
        // failed.
        statusView.text = when (model.formStatus) {
            "" -> ""
            PaymentModel.STATUS_SUCCESS -> getString(R.string.payment_status_success)
            PaymentModel.STATUS_PENDING -> getString(R.string.payment_status_pending)
            else -> getString(R.string.payment_status_failed)
        }
    }

    override fun openPaymentPage(link: String) {
        // Opened in DesignActivity's web screen for a result, so coming back lands in
        // onActivityResult.
        startActivityForResult(activity.designIntent("web").putExtra(EXTRA_URL, link), REQUEST_PAYMENT_PAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The web screen never sets a result, so resultCode is RESULT_CANCELED here. The status
        // check is asked of the presenter whatever the code.
        if (requestCode == REQUEST_PAYMENT_PAGE) presenter.checkPaymentStatus()
    }

    private companion object {
        const val REQUEST_PAYMENT_PAGE = 1
    }
}
