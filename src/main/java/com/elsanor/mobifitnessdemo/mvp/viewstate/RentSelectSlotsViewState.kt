package com.elsanor.mobifitnessdemo.mvp.viewstate

import com.elsanor.mobifitnessdemo.database.RentTemplate
import com.elsanor.mobifitnessdemo.database.splitToIntervals
import com.elsanor.mobifitnessdemo.domain.model.utils.MoneyFormat
import org.joda.time.DateTime
import org.joda.time.Interval

/**
 * Snapshot that the rent slot picker draws: the day's slots, the chosen ones, the day shown and
 * the money format. The chosen slots are grouped into intervals on demand.
 */
data class RentSelectSlotsViewState(
    val slots: List<RentTemplate.Slot> = emptyList(),
    val selectedItems: Set<RentTemplate.Slot> = emptySet(),
    val minLength: Int = 0,
    val isStub: Boolean = false,
    val loading: Boolean = false,
    val day: DateTime = DateTime.now().withTimeAtStartOfDay(),
    val moneyFormat: MoneyFormat = MoneyFormat()
) {
    /**
     * Built once per instance, on first read, from the chosen slots sorted by dateTime. A property
     * in the class body takes no part in equals or copy, so every copied state computes its own.
     */
    val intervals: Map<Interval, List<RentTemplate.Slot>> by lazy {
        splitToIntervals(selectedItems.sortedBy { it.dateTime })
    }
}
