/*
 * Country list and the money format of a club's country.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic

import com.elsanor.mobifitnessdemo.api.network.json.CountryJson
import com.elsanor.mobifitnessdemo.domain.model.utils.MoneyFormat
import rx.Observable

interface CountryLogic {
    fun getCountries(): Observable<List<CountryJson>>
    fun getMoneyFormatForClub(clubId: String): Observable<MoneyFormat>
}
