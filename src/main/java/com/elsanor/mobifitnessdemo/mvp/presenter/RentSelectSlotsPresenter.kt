/*
 * Actions of the rent slot screen: pick a day, toggle slots, clear an interval or everything, and
 * commit the choice.
 */
package com.elsanor.mobifitnessdemo.mvp.presenter

import com.elsanor.mobifitnessdemo.mvp.MvpPresenter
import com.elsanor.mobifitnessdemo.mvp.view.RentSelectSlotsView
import org.joda.time.DateTime
import org.joda.time.Interval

interface RentSelectSlotsPresenter : MvpPresenter<RentSelectSlotsView> {
    fun setDate(day: DateTime)
    fun onSlotClicked(pos: Int)
    fun onShowDetailsClicked()
    fun clearInterval(interval: Interval)
    fun clearAll()
    fun commit()
}
