/*
 * Failure outcomes of performHttp, split into network, timeout and non-2xx response cases.
 */
package common

import okhttp3.Headers

sealed class HttpError {
    data class ConnectionProblem(val message: String) : HttpError()
    data class Timeout(val message: String) : HttpError()
    data class BadResponse(val code: Int, val headers: Headers, val body: String) : HttpError()
}
