/*
 * Rent slots for a day from the server, plus a locally saved template of the chosen slots.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic

import com.elsanor.mobifitnessdemo.database.RentTemplate
import org.joda.time.DateTime
import rx.Observable

interface RentLogic {
    fun getRecentTemplate(): Observable<RentTemplate>
    fun getSlotsList(day: DateTime): Observable<RentTemplate>
    fun setSlots(slots: List<RentTemplate.Slot>): Observable<RentTemplate>
}
