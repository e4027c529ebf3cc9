// Stand-in for Play services' ApiException: a failed call with its status code.
package com.google.android.gms.common.api

class ApiException(statusCode: Int) : Exception("$statusCode") {
    companion object {
        /** The code of a sign-in that ended without an account. */
        const val SIGN_IN_CANCELLED = 12501
    }
}
