/*
 * Lets the user pick a country from a list loaded in the background. The chosen country's code,
 * tagged with the id given at creation, goes to the parent fragment or else to the activity. Rows
 * appear when the load completes, and the load is cancelled when the dialog fragment is destroyed.
 */
package com.elsanor.mobifitnessdemo.ui.dialog

import android.app.*
import android.os.Bundle
import android.widget.ArrayAdapter
import com.elsanor.mobifitnessdemo.App
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.handleThreads
import rx.Subscription

class CountrySelectionBottomSheetDialogFragment : DialogFragment() {

    /**
     * Receives the id passed to newInstance and the code of the chosen country.
     */
    interface OnFragmentListener {
        fun onSingleChoiceDialogResult(id: Int, key: String)
    }

    private var subscription: Subscription? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1)
        // Filled in the same order as the list rows, so a row position indexes its code. The click
        // listener reads this variable when a row is clicked, not when the listener is built.
        var codes = emptyList<String>()
        subscription = (activity.application as App).countryLogic.getCountries()
            .handleThreads()
            .subscribe({ countries ->
                codes = countries.map { it.code.orEmpty() }
                adapter.addAll(countries.map { "${it.title} ${it.prefix}" })
            }, {})
        return AlertDialog.Builder(activity)
            .setTitle(R.string.select_country)
            .setAdapter(adapter) { _, which ->
                val listener = parentFragment as? OnFragmentListener ?: activity as? OnFragmentListener
                listener?.onSingleChoiceDialogResult(arguments.getInt(ARG_ID), codes[which])
            }
            .create()
    }

    override fun onDestroy() {
        // Stops a pending load so it no longer adds rows to the adapter of a destroyed dialog.
        subscription?.unsubscribe()
        super.onDestroy()
    }

    companion object {
        private const val ARG_ID = "id"

        /**
         * The id is kept in the arguments, so it survives recreation and comes back with the
         * result.
         */
        fun newInstance(id: Int) = CountrySelectionBottomSheetDialogFragment().apply {
            arguments = Bundle().apply { putInt(ARG_ID, id) }
        }
    }
}
