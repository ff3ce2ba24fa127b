/*
 * Country data from the server, and a club's money format worked out from its country.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.api.network.json.CountryJson
import com.elsanor.mobifitnessdemo.domain.model.logic.CountryLogic
import com.elsanor.mobifitnessdemo.domain.model.utils.MoneyFormat
import rx.Observable

class CountryLogicImpl(private val serverApi: ServerApi) : CountryLogic {

    override fun getCountries(): Observable<List<CountryJson>> = serverApi.getCountries().unwrap()

    override fun getMoneyFormatForClub(clubId: String): Observable<MoneyFormat> =
        Observable.zip(serverApi.getClub(clubId.toLong()).unwrap(), getCountries()) { club, countries ->
            val country = countries.find { it.code == club.country }
            // A club country that is not in the list gives MoneyFormat("", "").
            MoneyFormat(country?.currency.orEmpty(), country?.symbol.orEmpty())
        }
}
