/*
 * Slot picker for a rental. It shows one day's slots as rows with time and price, and checks the
 * chosen ones. The user can step between days, tap slots, review or clear chosen intervals, and
 * commit. Every action goes to the presenter, which answers with a fresh state. The fragment keeps
 * the last state so it can step days from it.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.*
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.mvp.presenter.RentSelectSlotsPresenter
import com.elsanor.mobifitnessdemo.mvp.view.RentSelectSlotsView
import com.elsanor.mobifitnessdemo.mvp.viewstate.RentSelectSlotsViewState
import com.elsanor.mobifitnessdemo.ui.common.DesignMvpFragment

class RentSelectSlotsFragment : DesignMvpFragment<RentSelectSlotsView, RentSelectSlotsPresenter>(), RentSelectSlotsView {

    override val componentName: String = "rent_slots"

    override fun getCanvasLayoutId(variant: String): Int = R.layout.component_rent_slots

    private lateinit var dayView: TextView
    private lateinit var progressView: View
    private lateinit var slotsAdapter: ArrayAdapter<String>
    /**
     * The last state drawn. It starts with the defaults, so before the first data arrives the day
     * buttons step from the start of today.
     */
    private var state = RentSelectSlotsViewState()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dayView = view.findViewById(R.id.rentDayView)
        progressView = view.findViewById(R.id.rentProgressBar)
        slotsAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1)
        with(view.findViewById<ListView>(R.id.rentSlotsList)) {
            adapter = slotsAdapter
            // The presenter gets only the row position; rows follow the order of state.slots.
            setOnItemClickListener { _, _, position, _ -> presenter.onSlotClicked(position) }
        }
        // Steps relative to the last state's day, one calendar day at a time.
        view.findViewById<View>(R.id.rentPrevDayButton).setOnClickListener { presenter.setDate(state.day.minusDays(1)) }
        view.findViewById<View>(R.id.rentNextDayButton).setOnClickListener { presenter.setDate(state.day.plusDays(1)) }
        view.findViewById<View>(R.id.rentDetailsButton).setOnClickListener { presenter.onShowDetailsClicked() }
        view.findViewById<View>(R.id.rentClearAllButton).setOnClickListener { presenter.clearAll() }
        view.findViewById<View>(R.id.rentCommitButton).setOnClickListener { presenter.commit() }
    }

    override fun onDataLoaded(state: RentSelectSlotsViewState) {
        this.state = state
        dayView.text = state.day.toString("dd.MM.yyyy")
        progressView.visibility = if (state.loading) View.VISIBLE else View.GONE
        slotsAdapter.clear()
        // A slot counts as chosen when it is in selectedItems. For example, a chosen 09:00 slot
        // reads "✓ 09:00" followed by its formatted price. Rows that are not chosen start with two
        // spaces, so the times line up.
        slotsAdapter.addAll(state.slots.map {
            "${if (it in state.selectedItems) "✓" else "  "} ${it.dateTime.toString("HH:mm")}  ${state.moneyFormat.format(it.price)}"
        })
    }

    /** The selected intervals with their price; tapping one clears it. */
    override fun showSlotDetailsDialog(state: RentSelectSlotsViewState) {
        // Fixed as a list here, so a tapped position maps back to its interval key.
        val intervals = state.intervals.entries.toList()
        // Each title gives the start as day.month and hours:minutes, a dash, the end time, and the
        // summed price of the interval's slots. For example, slots of 300 and 300 show the
        // formatted 600.
        val titles = intervals.map { (interval, slots) ->
            "${interval.start.toString("dd.MM HH:mm")}–${interval.end.toString("HH:mm")}  " +
                state.moneyFormat.format(slots.sumOf { it.price })
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.rent_selected_intervals)
            .setItems(titles.toTypedArray()) { _, which -> presenter.clearInterval(intervals[which].key) }
            .setNegativeButton(R.string.close, null)
            .show()
    }

    override fun finishWithResult(success: Boolean) {
        activity?.run {
            // No result data is sent, so callers learn only success or cancel.
            setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            finish()
        }
    }
}
