/*
 * Builds the app-wide object graph once at process start: preference stores, a Retrofit client for
 * the server, and the logic objects that share them. OkHttp turns every non-success HTTP answer
 * into an ApiException before Retrofit parses it, so callers see one error type when the server
 * refuses a request. Presenters are created on demand by name and all receive the same logic
 * objects, so every screen reads and writes the same preferences. onCreate must run before
 * createPresenter, since it sets every lateinit field.
 */
package com.elsanor.mobifitnessdemo

import android.app.Application
import com.elsanor.mobifitnessdemo.api.ApiErrorType
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.api.network.ServerApi
import com.elsanor.mobifitnessdemo.domain.model.logic.*
import com.elsanor.mobifitnessdemo.domain.model.logic.impl.*
import com.elsanor.mobifitnessdemo.domain.model.preferences.*
import com.elsanor.mobifitnessdemo.mvp.presenter.impl.*
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.schedulers.Schedulers

class App : Application() {

    lateinit var clubPrefs: ClubPrefs
    lateinit var accountPrefs: AccountPrefs
    lateinit var franchisePrefs: FranchisePrefs
    lateinit var serverApi: ServerApi
    lateinit var accountLogic: AccountLogic
    lateinit var countryLogic: CountryLogic
    lateinit var rentLogic: RentLogic
    lateinit var paymentLogic: PaymentLogic

    override fun onCreate() {
        super.onCreate()
        clubPrefs = ClubPrefs(this)
        accountPrefs = AccountPrefs(this)
        franchisePrefs = FranchisePrefs(this)
        // A failed answer carries the error type as its body.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request()).apply {
                    // The body is read and trimmed, then matched by name. An empty, missing or
                    // unknown body gives EXTERNAL_ERROR. Because ApiException is an IOException,
                    // the throw reaches subscribers as onError.
                    if (!isSuccessful) throw ApiException(ApiErrorType.from(body()?.string()?.trim()))
                }
            }
            .build()
        // Each call Observable subscribes on the io scheduler, so the request itself does not run
        // on the caller's thread.
        serverApi = Retrofit.Builder()
            .baseUrl(getString(R.string.server_url))
            .client(client)
            .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ServerApi::class.java)
        accountLogic = AccountLogicImpl(serverApi, clubPrefs, accountPrefs, franchisePrefs)
        countryLogic = CountryLogicImpl(serverApi)
        rentLogic = RentLogicImpl(serverApi, clubPrefs, this)
        // countryLogic is assigned first because paymentLogic is built on it.
        paymentLogic = PaymentLogicImpl(serverApi, countryLogic)
    }

    /**
     * Returns a new presenter on every call, wired to the shared logic objects. An unknown name
     * throws IllegalArgumentException carrying that name.
     */
    fun createPresenter(componentName: String): Any = when (componentName) {
        "authorization" -> AuthPresenterImpl(accountLogic, countryLogic)
        "sms_code" -> ConfirmSmsPresenter(accountLogic)
        "user_cards" -> UserCardsPresenter(accountLogic)
        "rent_slots" -> RentSelectSlotsPresenterImpl(accountLogic, rentLogic, countryLogic, clubPrefs)
        "payment_form" -> PaymentFormPresenterImpl(accountLogic, paymentLogic)
        else -> throw IllegalArgumentException(componentName)
    }
}
