/*
 * Rent logic: fetches a day's slots from the server for the stored club, and keeps the chosen
 * slots as a template in private preferences. Saved templates are read back lazily when subscribed
 * to. Only server results are moved to the main thread; template reads and writes run on the
 * subscriber's thread.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import android.content.Context
import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.database.RentTemplate
import com.elsanor.mobifitnessdemo.domain.model.logic.RentLogic
import com.elsanor.mobifitnessdemo.domain.model.preferences.ClubPrefs
import org.joda.time.DateTime
import rx.Observable

/**
 * The recent template is kept as "millis,length,price" slots joined by ';'.
 */
class RentLogicImpl(
    private val serverApi: ServerApi,
    private val clubPrefs: ClubPrefs,
    context: Context
) : RentLogic {

    private val prefs = context.getSharedPreferences("rent", Context.MODE_PRIVATE)

    /**
     * fromCallable reads the preferences at subscribe time, not when this method is called. A
     * parse error reaches the subscriber as onError.
     */
    override fun getRecentTemplate(): Observable<RentTemplate> = Observable.fromCallable {
        val saved = prefs.getString(KEY_TEMPLATE, null)
        // An empty string is also written when an empty list is saved, so saving no slots reads
        // back as STUB.
        if (saved.isNullOrEmpty()) {
            RentTemplate.STUB
        } else {
            RentTemplate(saved.split(";").map {
                // For example, "60000,30,250.0" gives a slot at 60000 ms, 30 minutes long, price
                // 250.0. An entry with fewer than three parts throws IndexOutOfBoundsException.
                val (time, length, price) = it.split(",")
                RentTemplate.Slot(DateTime(time.toLong()), length.toInt(), price.toDouble())
            })
        }
    }

    override fun getSlotsList(day: DateTime): Observable<RentTemplate> =
        serverApi.getRentSlots(clubPrefs.id, day.toString("yyyy-MM-dd")).unwrap()
            .map { json ->
                RentTemplate(
                    json.slots.orEmpty().map { RentTemplate.Slot(DateTime(it.time ?: 0L), it.length ?: 0, it.price ?: 0.0) },
                    json.minLength ?: 0
                )
            }
            .handleThreads()

    override fun setSlots(slots: List<RentTemplate.Slot>): Observable<RentTemplate> = Observable.fromCallable {
        prefs.edit()
            .putString(KEY_TEMPLATE, slots.joinToString(";") { "${it.dateTime.millis},${it.length},${it.price}" })
            .commit()
        RentTemplate(slots)
    }

    private companion object {
        const val KEY_TEMPLATE = "template"
    }
}
