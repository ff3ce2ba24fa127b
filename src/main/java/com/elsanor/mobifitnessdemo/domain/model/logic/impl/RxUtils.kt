/*
 * Small Rx helpers used by the logic and presenter code: switching threads, updating
 * BehaviorSubject state, unwrapping server envelopes, and retrying on one kind of error. View
 * calls placed after handleThreads run on the main thread.
 */
package com.elsanor.mobifitnessdemo.domain.model.logic.impl

import android.os.Handler
import android.os.Looper
import com.elsanor.mobifitnessdemo.api.ApiErrorType
import com.elsanor.mobifitnessdemo.api.ApiException
import com.elsanor.mobifitnessdemo.api.network.json.ResponseJson
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * An Executor that posts each task to the main looper, so work after observeOn(mainThread) runs on
 * the UI thread in posting order.
 */
private val mainThread = Schedulers.from { Handler(Looper.getMainLooper()).post(it) }

fun <T> Observable<T>.handleThreads(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(mainThread)

/**
 * Reads the current value, applies f and emits the result. Every subject in the presenters shown
 * is created with a start value, so f gets one.
 */
fun <T> BehaviorSubject<T>.update(f: (T) -> T) = onNext(f(value))

fun <T> Observable<ResponseJson<T>>.unwrap(): Observable<T> =
    map { it.result ?: throw ApiException(ApiErrorType.EXTERNAL_ERROR) }

/**
 * Resubscribes up to numRetries times, interval ms apart, while the error is of errorClass; any
 * other error, or the last one, goes on to the subscriber.
 */
fun <T> Observable<T>.retryForError(numRetries: Int, interval: Long, errorClass: Class<out Throwable>): Observable<T> =
    retryWhen { errors ->
        errors.zipWith(Observable.range(1, numRetries + 1)) { error, attempt -> error to attempt }
            .flatMap { (error, attempt) ->
                if (errorClass.isInstance(error) && attempt <= numRetries) {
                    // With numRetries = 2, errors 1 and 2 wait interval ms and then resubscribe.
                    // Error 3 is paired with attempt 3, fails the check and is passed on.
                    Observable.timer(interval, TimeUnit.MILLISECONDS)
                } else {
                    Observable.error(error)
                }
            }
    }
