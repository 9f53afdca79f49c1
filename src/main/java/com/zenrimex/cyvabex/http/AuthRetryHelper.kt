package com.zenrimex.cyvabex.http

import account.store.AppSettings
import com.zenrimex.cyvabex.http.model.FetchLoginTokenResponse
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.cloud.lemon.MtcUeDb
import app.errors.ErrorCodeException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * Refreshes the login token and retries a request once when it fails with
 * error -144 or -145.
 */
internal object AuthRetryHelper {

    private val lock = Any()
    private var refreshing = false

    fun <T : Any> createRetryTransformer(errorCode: Int): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> refreshOnError(errorCode, upstream) }
    }

    fun <T : Any> createRecoverTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> upstream.retryWhen { errors -> retryOnTokenError(errors) } }
    }

    /**
     * Refreshes the login token for [errorCode] whenever the upstream emits.
     */
    private fun <T : Any> refreshOnError(
        errorCode: Int,
        upstream: Observable<T>
    ): ObservableSource<T> {
        return upstream.doOnNext { refreshLoginToken(errorCode) }
    }

    /**
     * Retry handler: the first error with code -144 or -145 refreshes the token
     * and triggers one resubscription; any other error, or a later one, is passed on.
     */
    private fun retryOnTokenError(errors: Observable<Throwable>): ObservableSource<Throwable> {
        // Shared by every error of one subscription and cleared by the refresh chain below, so
        // only the first token error leads to a retry.
        var retry = true
        return errors.flatMap { throwable: Throwable ->
            if (retry) {
                // Precondition: every upstream error must be an ErrorCodeException, or this cast
                // throws.
                val error = throwable as ErrorCodeException
                if (error.reason == -144 || error.reason == -145) {
                    return@flatMap Observable.just(throwable)
                        .compose(createRetryTransformer<Throwable>(error.reason))
                        .doOnSubscribe { retry = false }
                }
            }
            Observable.error<Throwable>(throwable)
        }
    }

    // ---- Token refresh ----

    fun refreshLoginToken(errorCode: Int) {
        // Set before taking the lock: a caller that waited while another thread finished a refresh
        // finds it reset to false and returns without refreshing again.
        refreshing = true
        synchronized(lock) {
            if (!refreshing) {
                return
            }
            // -144 fetches a new login token with the stored credentials, other codes refresh the current one.
            val response = if (errorCode == -144) {
                val helper: ApiClientHelper = ApiClientHelper.getInstance()
                helper.fetchLoginToken(
                    MtcUeDb.Mtc_UeDbGetId(),
                    MtcUeDb.Mtc_UeDbGetIdTypeX(),
                    MtcUeDb.Mtc_UeDbGetPassword(), true
                ).blockingFirst()
            } else {
                ApiClientHelper.getInstance().refreshToken()
                    .onErrorResumeNext { tr -> reloginOnInvalidToken(tr) }
                    .blockingFirst()
            }
            // Requires the response to carry a non-null DataBean; the cast throws otherwise.
            JTProfileManager.getInstance()
                .setLoginToken((response.data as FetchLoginTokenResponse.DataBean).token)
            refreshing = false
        }
    }

    /**
     * Logs in again with stored credentials when refreshing the token fails
     * with an invalid token or invalid device error and a user is logged in.
     */
    private fun reloginOnInvalidToken(tr: Throwable): Observable<FetchLoginTokenResponse> {
        val error = tr as ErrorCodeException
        if (error.reason == FetchLoginTokenResponse.RESULT_INVALID_TOKEN
            || error.reason == FetchLoginTokenResponse.RESULT_INVALID_DEVICE
        ) {
            // Relogin only when a user is stored; otherwise the original error is passed on.
            if (AppSettings.getLoggedUser().length > 0) {
                return ApiClientHelper.getInstance().fetchLoginToken(
                    MtcUeDb.Mtc_UeDbGetId(),
                    MtcUeDb.Mtc_UeDbGetIdTypeX(),
                    MtcUeDb.Mtc_UeDbGetPassword(),
                    true
                )
            }
        }
        return Observable.error(tr)
    }
}
