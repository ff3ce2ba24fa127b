/*
 * Declares the server endpoints for Retrofit. Every method returns an Observable of a ResponseJson
 * envelope, and callers strip the envelope with unwrap.
 */
package com.elsanor.mobifitnessdemo.api.network

import com.elsanor.mobifitnessdemo.api.network.json.*
import retrofit2.http.*
import rx.Observable

interface ServerApi {
    @GET("clubs/{id}")
    fun getClub(@Path("id") clubId: Long): Observable<ResponseJson<ClubJson>>

    @GET("countries")
    fun getCountries(): Observable<ResponseJson<List<CountryJson>>>

    @POST("auth/login")
    fun login(@Body args: LoginArgsJson): Observable<ResponseJson<CustomerJson>>

    @POST("auth/code")
    fun requestCode(@Body args: CodeArgsJson): Observable<ResponseJson<Boolean>>

    @POST("auth/confirm")
    fun confirmCode(@Body args: CodeArgsJson): Observable<ResponseJson<CustomerJson>>

    @GET("customers/{id}/cards")
    fun getCards(@Path("id") customerId: String): Observable<ResponseJson<List<CardJson>>>

    @GET("clubs/{id}/rent/slots")
    fun getRentSlots(@Path("id") clubId: Long, @Query("date") date: String): Observable<ResponseJson<RentSlotsJson>>

    /**
     * Retrofit sends each element of reservationIds as its own "ids" query parameter. The
     * recipient goes in the JSON body.
     */
    @POST("payment/types")
    fun getPaymentTypes(
        @Query("flow") flow: String,
        @Query("clubId") clubId: String,
        @Query("ids") reservationIds: List<String>,
        @Query("customerId") customerId: String,
        @Query("promoCode") promoCode: String,
        @Body purchaseRecipient: PurchaseRecipientJson
    ): Observable<ResponseJson<PaymentTypesJson>>

    @POST("payment/review")
    fun reviewPrice(
        @Query("flow") flow: String,
        @Query("customerId") customerId: String,
        @Body data: ReviewPriceArgsJson
    ): Observable<ResponseJson<ReviewPriceJson>>

    /**
     * The result type is nullable, but unwrap still turns a null result into ApiException.
     */
    @POST("payment")
    fun payment(@Body args: PaymentArgsJson, @Query("customerId") customerId: String): Observable<ResponseJson<PaymentResultJson?>>

    @GET("payment/status")
    fun getPaymentStatus(@Query("transactionId") transactionId: String): Observable<ResponseJson<PaymentStatusJson>>
}
