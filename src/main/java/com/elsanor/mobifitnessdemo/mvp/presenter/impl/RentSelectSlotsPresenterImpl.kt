/*
 * Drives a screen where the user picks rent slots for a day and then commits them. Every change to
 * what the screen shows goes through one BehaviorSubject of view state. Loading, slot lists, the
 * money format and the selection each produce a copied state, and the attached view receives the
 * latest one. Attaching the view subscribes it to that subject first, then loads the recent
 * template together with the club's money format. Clicks toggle slots so that each day's selection
 * is made of intervals at least the minimum length long, and commit hands the selection to the
 * rent logic.
 */
package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.database.RentTemplate
import com.elsanor.mobifitnessdemo.database.splitToIntervals
import com.elsanor.mobifitnessdemo.domain.model.logic.AccountLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.CountryLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.RentLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.handleThreads
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.update
import com.elsanor.mobifitnessdemo.domain.model.preferences.ClubPrefs
import com.elsanor.mobifitnessdemo.domain.model.utils.MoneyFormat
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter
import com.elsanor.mobifitnessdemo.mvp.presenter.RentSelectSlotsPresenter
import com.elsanor.mobifitnessdemo.mvp.view.RentSelectSlotsView
import com.elsanor.mobifitnessdemo.mvp.viewstate.RentSelectSlotsViewState

import org.joda.time.DateTime
import org.joda.time.Interval

import rx.Observable
import rx.Subscription
import rx.subjects.BehaviorSubject

class RentSelectSlotsPresenterImpl(
    accountLogic: AccountLogic,
    private val rentLogic: RentLogic,
    private val countryLogic: CountryLogic,
    private val clubPrefs: ClubPrefs
): BaseAppPresenter<RentSelectSlotsView>(accountLogic), RentSelectSlotsPresenter {

    /**
     * The slot load started by setDate; while it is still subscribed, further setDate calls are
     * ignored.
     */
    private var subscription: Subscription? = null
    private var viewSubjectSub: Subscription? = null

    /**
     * Seeded with a default state, so its value can be read by onSlotClicked, clearInterval and
     * commit before any load finishes.
     */
    private val viewStateSubject = BehaviorSubject.create(RentSelectSlotsViewState())

    override fun onViewAttached() {
        super.onViewAttached()
        // Subscribed before loadData so the first loaded state reaches the view;
        // onBackpressureLatest drops intermediate states if the view lags behind.
        viewSubjectSub = viewStateSubject.onBackpressureLatest()
            .handleThreads()
            .subscribe {
                view?.onDataLoaded(it)
            }
        loadData()
    }

    private fun loadData() {
        val slotsViewState = rentLogic.getRecentTemplate()
            .map { mapRecentTemplate(it) }

        // combineLatest emits only after both sources have emitted, then again whenever either
        // does, each time pushing the merged state into the subject.
        Observable.combineLatest(slotsViewState, countryLogic.getMoneyFormatForClub(clubPrefs.id.toString()))
            { state, moneyFormat -> combineToViewState(state, moneyFormat) }
            .doOnNext { viewStateSubject.onNext(it) }
            .handleThreads()
            .doOnNext {
                // For a stub template, today's slots are requested straight away.
                if (it.isStub) {
                    setDate(DateTime.now())
                }
            }
            .subscribe(PresenterRxObserver())
    }

    override fun onViewDetached() {
        super.onViewDetached()
        // Unsubscribing fires the doOnUnsubscribe in setDate, which clears the loading flag, and
        // lets a later setDate start a new load.
        subscription?.unsubscribe()
        viewSubjectSub?.unsubscribe()
    }

    override fun setDate(day: DateTime) {
        // Copied to a local so the null check smart-casts the mutable property.
        val currSubscription = subscription
        if (currSubscription != null && !currSubscription.isUnsubscribed) {
            return
        }
        // doOnSubscribe marks the state as loading for the new day before any slot arrives.
        subscription = rentLogic.getSlotsList(day)
            .doOnSubscribe { viewStateSubject.update(slotsLoadingUpdate(day)) }
            .doOnUnsubscribe { viewStateSubject.update(slotsUnloadedUpdate()) }
            .doOnNext { viewStateSubject.update(slotsLoadedUpdate(it)) }
            .subscribe(PresenterRxObserver())
    }

    override fun onSlotClicked(pos: Int) {
        Observable
            .fromCallable {
                // pos is an index into the slots of the current state, and the new selection is
                // computed from a snapshot of that state.
                val viewState = viewStateSubject.value
                updateSelection(
                        viewState.slots,
                        viewState.selectedItems,
                        viewState.slots[pos],
                        viewState.minLength
                )
            }
            .handleThreads()
            .subscribe {
                viewStateSubject.update(selectionUpdate(it))
            }
    }

    override fun onShowDetailsClicked() {
        view?.showSlotDetailsDialog(viewStateSubject.value)
    }

    override fun clearInterval(interval: Interval) {
        Observable
                .fromCallable {
                    viewStateSubject.value.run {
                        // An interval missing from the map removes nothing, so the selection stays
                        // as it was.
                        val slotsToRemove = intervals[interval] ?: listOf()
                        selectedItems subtract slotsToRemove.toSet()
                    }
                }
                .handleThreads()
                .subscribe {
                    viewStateSubject.onNext(viewStateSubject.value.copy(selectedItems = it))
                }
    }

    // Toggles the slot within the selection of its own day; selections of other days are kept as they are.
    private fun updateSelection(slots: List<RentTemplate.Slot>,
                                selectedItems: Set<RentTemplate.Slot>,
                                slot: RentTemplate.Slot,
                                minLen: Int): Set<RentTemplate.Slot> {
        val res = LinkedHashSet<RentTemplate.Slot>()

        // Both day of year and year are compared, because day 40 of two different years would
        // otherwise match.
        val byDay = selectedItems.groupBy {
            it.dateTime.dayOfYear == slot.dateTime.dayOfYear
                    && it.dateTime.year == slot.dateTime.year
        }

        // Slots of other days go in first. Because res is a LinkedHashSet, a slot that appears
        // again in a later list is kept only once.
        res.addAll(byDay[false] ?: listOf())

        val sameDaySlots = byDay[true] ?: listOf()

        // A slot already selected on its day is deselected; otherwise it is added.
        if (sameDaySlots.contains(slot)) {
            res.addAll(excludeSlot(sameDaySlots, slot, minLen))
        } else {
            res.addAll(includeSlot(slots, sameDaySlots, slot, minLen))
        }

        return res.toSet()
    }

    private fun includeSlot(slots: List<RentTemplate.Slot>,
                            sameDaySlots: List<RentTemplate.Slot>, slot: RentTemplate.Slot, minLen: Int): List<RentTemplate.Slot> {

        // Sorted by time before splitting, so the new slot is placed among its neighbours in time
        // order.
        val listWithNewSlot = (sameDaySlots + slot).sortedWith(slotTimeComparator())
        val intervals = splitToIntervals(listWithNewSlot)

        // An interval of at least minLen minutes keeps its own slots. A shorter one is replaced by
        // the run from fillInterval, or dropped when that returns null.
        return intervals.entries
            .mapNotNull {  if (it.key.toDuration().standardMinutes >= minLen) it.value else fillInterval(it, slots, minLen) }
            .flatten()
            .sortedWith(slotTimeComparator())
    }

    // Intervals shorter than the minimum length are dropped after removing the slot.
    private fun excludeSlot(sameDaySlots: List<RentTemplate.Slot>, slot: RentTemplate.Slot, minLen: Int): List<RentTemplate.Slot> {
        val filtered = sameDaySlots - slot
        val intervals = splitToIntervals(filtered)
        // The LinkedHashMap keeps the surviving intervals in the order splitToIntervals gave them;
        // the final sort then orders their slots by time.
        return intervals.entries
            .fold(LinkedHashMap<Interval, List<RentTemplate.Slot>>()) { acc, entry ->
                if (entry.key.toDuration().standardMinutes >= minLen) {
                    acc[entry.key] = entry.value
                }
                acc
            }
            .values
            .flatten()
            .sortedWith(slotTimeComparator())
    }

    // Extends a too short interval with consecutive slots from its start until the minimum length is reached.
    private fun fillInterval(entry: Map.Entry<Interval, List<RentTemplate.Slot>>,
                             slots: List<RentTemplate.Slot>,
                             minLen: Int): List<RentTemplate.Slot>? {
        // The run starts at the slot in the full list whose time equals the interval start; with
        // no such slot, the interval cannot be filled.
        val start = slots.indexOfFirst { it.dateTime == entry.key.start }
        if (start < 0) {
            return null
        }
        var acc = 0
        // Example: with minLen 90 and slots of length 30 starting at index 4, acc goes 30, 60, 90,
        // so slots 4 to 6 are returned. The run takes the following list entries as they stand.
        for (i in start..slots.lastIndex) {
            acc += slots[i].length
            if (acc >= minLen) {
                return slots.subList(start, i + 1)
            }
        }
        // The list ended before the lengths summed to minLen.
        return null
    }

    override fun clearAll() {
        // Only the selection is emptied; slots, day and money format remain.
        viewStateSubject.update(clearAllUpdate())
    }

    override fun commit() {
        // The view is finished with true only after setSlots emits.
        rentLogic.setSlots(viewStateSubject.value.selectedItems.toList())
            .handleThreads()
            .doOnNext {
                view?.finishWithResult(true)
            }
            .subscribe(PresenterRxObserver())
    }

    // A recent template shows its slots, selected, on their own day.
    private fun mapRecentTemplate(template: RentTemplate): RentSelectSlotsViewState =
        viewStateSubject.value.let { state ->
            state.copy(
                slots = template.slots,
                selectedItems = template.slots.toSet(),
                isStub = template.isStub,
                day = template.slots.firstOrNull()?.dateTime?.withTimeAtStartOfDay() ?: state.day
            )
        }

    private fun combineToViewState(state: RentSelectSlotsViewState, moneyFormat: MoneyFormat): RentSelectSlotsViewState =
        state.copy(moneyFormat = moneyFormat)

    /**
     * The day is truncated to the start of the day, so a time of day passed to setDate is not kept
     * in the state.
     */
    private fun slotsLoadingUpdate(day: DateTime): (RentSelectSlotsViewState) -> RentSelectSlotsViewState =
        { it.copy(day = day.withTimeAtStartOfDay(), loading = true) }

    /**
     * Runs when the load subscription ends, whether it completed or was cancelled on detach.
     */
    private fun slotsUnloadedUpdate(): (RentSelectSlotsViewState) -> RentSelectSlotsViewState =
        { it.copy(loading = false) }

    /**
     * Replaces the slots and minimum length but leaves selectedItems alone, so slots chosen
     * earlier stay selected.
     */
    private fun slotsLoadedUpdate(template: RentTemplate): (RentSelectSlotsViewState) -> RentSelectSlotsViewState =
        { it.copy(slots = template.slots, minLength = template.minLength, loading = false) }

    private fun selectionUpdate(selection: Set<RentTemplate.Slot>): (RentSelectSlotsViewState) -> RentSelectSlotsViewState =
        { it.copy(selectedItems = selection) }

    private fun clearAllUpdate(): (RentSelectSlotsViewState) -> RentSelectSlotsViewState =
        { it.copy(selectedItems = emptySet()) }

    // Every selection is kept in time order.
    private fun slotTimeComparator(): Comparator<RentTemplate.Slot> = compareBy { it.dateTime }
}
