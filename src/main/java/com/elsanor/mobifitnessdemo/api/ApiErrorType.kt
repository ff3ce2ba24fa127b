/*
 * Lists the server error kinds the app can name, each tied to a string resource for its message.
 */
package com.elsanor.mobifitnessdemo.api

import com.elsanor.mobifitnessdemo.R

enum class ApiErrorType(val messageRes: Int) {
    EXTERNAL_ERROR(R.string.error_external),
    WRONG_CREDENTIALS(R.string.error_wrong_credentials),
    WRONG_CODE(R.string.error_wrong_code),
    NOT_ENOUGH_FUNDS(R.string.error_not_enough_funds);

    companion object {
        /**
         * Matching is exact and case-sensitive: "WRONG_CODE" gives WRONG_CODE, while "wrong_code",
         * null or an empty string give EXTERNAL_ERROR.
         */
        fun from(name: String?): ApiErrorType = values().find { it.name == name } ?: EXTERNAL_ERROR
    }
}
