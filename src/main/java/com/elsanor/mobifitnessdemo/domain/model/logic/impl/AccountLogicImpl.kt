/*
 * Account logic over ServerApi. Successful login, code confirmation and club answers are written
 * to preferences inside the stream, before subscribers see them.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.api.network.json.*
import com.elsanor.mobifitnessdemo.domain.model.logic.AccountLogic
import com.elsanor.mobifitnessdemo.domain.model.preferences.*
import rx.Observable

class AccountLogicImpl(
    private val serverApi: ServerApi,
    private val clubPrefs: ClubPrefs,
    private val accountPrefs: AccountPrefs,
    private val franchisePrefs: FranchisePrefs
) : AccountLogic {

    /**
     * Read from preferences on every access, so it reflects the latest save.
     */
    override val customerId: String get() = accountPrefs.customerId

    override fun getClub(): Observable<ClubJson> =
        serverApi.getClub(clubPrefs.id).unwrap().doOnNext(franchisePrefs::save)

    override fun login(email: String, password: String): Observable<CustomerJson> =
        serverApi.login(LoginArgsJson(email, password)).unwrap().doOnNext(accountPrefs::save)

    override fun requestCode(phone: String, type: String): Observable<Boolean> =
        serverApi.requestCode(CodeArgsJson(phone, type = type)).unwrap()

    override fun confirmCode(phone: String, code: String): Observable<CustomerJson> =
        serverApi.confirmCode(CodeArgsJson(phone, code = code)).unwrap().doOnNext(accountPrefs::save)

    override fun getCards(): Observable<List<CardJson>> = serverApi.getCards(customerId).unwrap()
}
