/*
 * Loads the signed-in account's cards and shows them on the cards screen as display rows.
 * UserCardsView is the screen's side of this contract. Each time a view attaches, the presenter
 * starts a fresh load and turns every card into an Item, with missing fields as empty strings.
 */
package com.elsanor.mobifitnessdemo.mvp.presenter.impl

import com.elsanor.mobifitnessdemo.domain.model.logic.AccountLogic
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.handleThreads
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter
import com.elsanor.mobifitnessdemo.mvp.MvpView
import com.elsanor.mobifitnessdemo.mvp.viewstate.UserCardsViewState

interface UserCardsView : MvpView {
    fun onDataLoaded(state: UserCardsViewState)
}

class UserCardsPresenter(accountLogic: AccountLogic) : BaseAppPresenter<UserCardsView>(accountLogic) {

    override fun onViewAttached() {
        super.onViewAttached()
        accountLogic.getCards()
            .map { cards ->
                UserCardsViewState(cards.map {
                    UserCardsViewState.Item(it.type.orEmpty(), it.number.orEmpty(), it.title.orEmpty())
                })
            }
            .handleThreads()
            .doOnNext { view?.onDataLoaded(it) }
            .subscribe(PresenterRxObserver())
    }
}
