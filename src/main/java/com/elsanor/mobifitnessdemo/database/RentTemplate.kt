/*
 * Holds a rent template as a list of timed slots, and groups back-to-back slots into time
 * intervals.
 */
package com.elsanor.mobifitnessdemo.database

import org.joda.time.DateTime
import org.joda.time.Interval

data class RentTemplate(val slots: List<Slot>, val minLength: Int = 0, val isStub: Boolean = false) {

    data class Slot(val dateTime: DateTime, val length: Int, val price: Double) {
        /**
         * For example, a slot at 10:00 with length 30 ends at 10:30, since length is in minutes.
         */
        val end: DateTime get() = dateTime.plusMinutes(length)
    }

    companion object {
        /**
         * Stands for "no saved template"; RentLogicImpl returns it when nothing is stored.
         */
        val STUB = RentTemplate(emptyList(), isStub = true)
    }
}

/**
 * Joins consecutive slots (each starting where the one before ends) into intervals, in the order
 * of the given slots.
 */
fun splitToIntervals(slots: List<RentTemplate.Slot>): Map<Interval, List<RentTemplate.Slot>> {
    val groups = mutableListOf<MutableList<RentTemplate.Slot>>()
    for (slot in slots) {
        val last = groups.lastOrNull()
        // For example, slots at 10:00 (30), 10:30 (30) and 11:30 (30) give two groups, 10:00–11:00
        // and 11:30–12:00. Only slots that are neighbours in the list can join.
        if (last != null && last.last().end == slot.dateTime) last.add(slot) else groups.add(mutableListOf(slot))
    }
    // If two groups share the same interval, the later one replaces the earlier one in the map.
    return groups.associateBy { Interval(it.first().dateTime, it.last().end) }
}
