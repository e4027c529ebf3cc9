/*
 * Builds OkHttp request bodies and runs Http requests synchronously. performHttp turns the outcome
 * into an Either instead of throwing. Successful responses are returned whole. Non-2xx responses,
 * timeouts and other exceptions become HttpError values.
 */
@file:JvmName("HttpKt")

package common

import java.net.SocketTimeoutException

import kotlin.Pair

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Runs the block on a fresh JsonBuilder and sends its string form as UTF-8 JSON.
 */
fun jsonBody(block: JsonBuilder.() -> Unit) =
    JsonBuilder().apply(block).toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

fun emptyBody(): RequestBody = "".toRequestBody("text/plain".toMediaTypeOrNull())

fun jsonBody(json: String) =
    json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

/**
 * Each pair becomes one form field in argument order; duplicate names are added as separate
 * fields.
 */
fun formBody(vararg values: Pair<String, String>) = FormBody.Builder().run { values.forEach { add(it.first, it.second) }; build() }

/**
 * Blocks the calling thread through execute(), so on Android it must run off the main thread.
 */
fun performHttp(client: OkHttpClient, request: Http): Either<HttpError, Response> {
    val dummyMessage = "No more information"
    return try {
        val builder = Request.Builder()
            .url(request.url)
            .headers(request.headers)
        when (request) {
            is Http.Post -> builder.post(request.body)
            is Http.Put -> builder.put(request.body)
            is Http.Get -> builder.get()
            is Http.Options -> {
                builder.method("OPTIONS", null)
            }
            is Http.Delete -> builder.delete(request.body)
        }
        // On success the open Response is handed to the caller, who then owns its body.
        val response = client.newCall(builder.build()).execute()
        when (response.isSuccessful) {
            true -> value(response)
            false -> {
                val code = response.code
                val headers = response.headers
                // Any failure reading the error body, including a null body, yields "" so the
                // status code is still reported.
                val bodyString = try {
                    response.body!!.string()
                } catch (ex: Exception) {
                    ""
                }
                error(HttpError.BadResponse(code, headers, bodyString))
            }
        }
    } catch (ex: SocketTimeoutException) {
        error(HttpError.Timeout("${ex.javaClass}: ${ex.message ?: dummyMessage}"))
    } catch (ex: Exception) {
        error(HttpError.ConnectionProblem("${ex.javaClass}: ${ex.message ?: dummyMessage}"))
    }
}
