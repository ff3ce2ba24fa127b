/*
 * Callbacks of the rent slot picker: redraw from a state, list the chosen intervals of a state, or
 * close reporting success or not.
 */
package com.elsanor.mobifitnessdemo.mvp.view

import com.elsanor.mobifitnessdemo.mvp.MvpView
import com.elsanor.mobifitnessdemo.mvp.viewstate.RentSelectSlotsViewState

interface RentSelectSlotsView : MvpView {
    fun onDataLoaded(state: RentSelectSlotsViewState)
    fun showSlotDetailsDialog(state: RentSelectSlotsViewState)
    fun finishWithResult(success: Boolean)
}
