/*
 * Extension functions on ApiError that turn an error into a message for the user, pass it back
 * unchanged, or test its HTTP status. For a bad HTTP response, getMessage reads the body as JSON
 * and uses its "msg" field. If that fails it uses "message", and if that also fails it uses the
 * raw body. isErrorCode matches only bad responses, so connection problems and timeouts never
 * equal any code.
 */
package common

import android.content.Context

import com.google.gson.JsonParser

import core.ApiError

fun ApiError.getMessage(context: Context): String =
    when (this) {
        is ApiError.Parsing -> message
        is ApiError.Http -> when (e) {
            is HttpError.BadResponse -> {
                // runCatching turns any failure to parse the body or read the field into null, so
                // the next fallback runs.
                runCatching {
                    with(e as HttpError.BadResponse) {
                        val json = JsonParser().parse(body)
                        JsonRoot(json)["msg"].getString()
                    }
                }.getOrNull()
                    ?: runCatching {
                        with(e as HttpError.BadResponse) {
                            val json = JsonParser().parse(body)
                            JsonRoot(json)["message"].getString()
                        }
                    }.getOrNull() ?: e.body
            }
            is HttpError.ConnectionProblem -> "Connection problem"
            is HttpError.Timeout -> "Timeout"
        }
        is ApiError.AwsUploadError -> e.localizedMessage
        is ApiError.AwsDeleteError -> e.localizedMessage
        is ApiError.BillingError -> e.localizedMessage
    }

fun ApiError.handleError(): ApiError {
    when (this) {
        is ApiError.Parsing -> {
            message
        }
        is ApiError.Http -> when (e) {
            is HttpError.BadResponse -> e.body
            is HttpError.ConnectionProblem -> {
            }
            is HttpError.Timeout -> {
            }
        }
        else -> {}
    }
    // The receiver is returned as it came in, whichever branch matched.
    return this
}

/**
 * For example, a BadResponse with code 404 gives true for isErrorCode(404) and false for
 * isErrorCode(500).
 */
fun ApiError.isErrorCode(error: Int): Boolean =
    when (this) {
        is ApiError.Http -> when (this.e) {
            is HttpError.BadResponse -> this.e.code == error
            else -> false
        }
        else -> false
    }
