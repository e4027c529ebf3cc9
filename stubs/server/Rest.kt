// Stands in for the backend's REST framework: routing of /api/v0/ paths, bearer authentication, paging and the
// JSON and error answers the app reads (common/Error.kt, core/Api.kt).
package server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** What an endpoint returns: a JsonElement, or anything Gson writes (Map, List, …), or null for an empty 200. */
typealias Handler = Call.() -> Any?

/** Thrown to answer with an error status. */
class Reply(val status: Int, val body: JsonElement) : RuntimeException("$status $body")

/** An error the app shows: it reads "msg" (common/Error.kt). */
fun fail(status: Int, msg: String): Nothing = throw Reply(status, obj("msg" to msg))

/** 403 with a bare {"reason":…}, which the login screen parses from the raw body (INVITED, PENDING, APPROVED). */
fun refuse(reason: String): Nothing = throw Reply(403, obj("reason" to reason))

fun reply(status: Int, body: JsonElement?): MockResponse = MockResponse().setResponseCode(status)
    .setHeader("Content-Type", "application/json").setBody(body?.toString() ?: "")

/** One request to an endpoint: its path parameters, query, JSON body and the user of its bearer token. */
class Call(val backend: Backend, val request: RecordedRequest, val params: Map<String, String>) {
    val data: Data get() = backend.data
    val body: JsonObject by lazy {
        runCatching { JsonParser.parseString(request.body.clone().readUtf8()).asJsonObject }.getOrNull() ?: JsonObject()
    }
    val token: String? get() = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
    /** The signed-in user; 401 without a valid token. */
    val me: Account get() = token?.let(data::accountByToken) ?: fail(401, "Invalid token")

    fun param(name: String): String = params.getValue(name)
    fun query(name: String): String? = request.requestUrl!!.queryParameter(name)
    fun string(key: String): String = body.str(key) ?: fail(400, "Missing $key")

    val offset: Int get() = query("offset")?.toIntOrNull() ?: 0
    val limit: Int get() = query("limit")?.toIntOrNull() ?: Int.MAX_VALUE
    /** The page the app asked for with offset and limit. */
    fun <T> List<T>.page(): List<T> = drop(offset).take(limit)

    /**
     * The page of these items (newest first) after the last one the app holds, whose [time] (in the cursor's unit) is the
     * query's "before" (none or 0: the first page). The app holds whole pages of [limit], so among items sharing that
     * time the page starts where a page ends, and none is skipped.
     */
    fun <T> List<T>.pageBefore(time: (T) -> Long): List<T> {
        val before = query("before")?.toLongOrNull()?.takeIf { it > 0 } ?: return page()
        val newer = count { time(it) > before }
        return drop(minOf((newer / limit + 1) * limit, newer + count { time(it) == before })).take(limit)
    }

    /** 409 when another account has this username. */
    fun requireFreeUsername(username: String, self: Account? = null) {
        if (data.accounts.any { it !== self && it.username.equals(username, ignoreCase = true) }) fail(409, "Username is taken")
    }
}

/** Endpoints by method and path under /api/v0/; a segment {name} matches any value and is read with param(name). */
class Routes {
    private class Route(val method: String, val segments: List<String>, val handler: Handler)
    private val routes = mutableListOf<Route>()

    fun route(method: String, pattern: String, handler: Handler) { routes += Route(method, pattern.split('/'), handler) }
    fun get(pattern: String, handler: Handler) = route("GET", pattern, handler)
    fun post(pattern: String, handler: Handler) = route("POST", pattern, handler)
    fun put(pattern: String, handler: Handler) = route("PUT", pattern, handler)
    fun delete(pattern: String, handler: Handler) = route("DELETE", pattern, handler)

    fun serve(backend: Backend, request: RecordedRequest, path: String): MockResponse {
        val segments = request.requestUrl!!.pathSegments.drop(2).filter { it.isNotEmpty() }
        for (route in routes) {
            if (route.method != request.method || route.segments.size != segments.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.segments.zip(segments).all { (p, s) ->
                if (p.startsWith("{")) { params[p.trim('{', '}')] = s; true } else p == s
            }
            if (!matches) continue
            return try {
                reply(200, Call(backend, request, params).(route.handler)()?.let { it as? JsonElement ?: gson.toJsonTree(it) })
            } catch (e: Reply) {
                reply(e.status, e.body)
            } catch (e: Exception) {
                reply(500, obj("msg" to e.toString()))
            }
        }
        return reply(404, obj("msg" to "No endpoint ${request.method} $path"))
    }
}
