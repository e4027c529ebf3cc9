// Stands in for Amazon S3: objects under /s3/<bucket>/<key>, put, read and deleted over plain HTTP (the AWS
// stand-in and presigned URLs point here).
package server

import java.util.Base64
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Holds objects in memory by "bucket/key", seeded from data as text or base64, and answers
 * PUT/POST, GET and DELETE on them.
 */
class ObjectStore(data: Data) {
    class Object(val contentType: String, val bytes: ByteArray)

    /** By "bucket/key". */
    val objects = mutableMapOf<String, Object>()

    init {
        data.objects.entrySet().forEach { (path, value) ->
            val text = value.asString
            objects[path] = if (text.startsWith("base64:")) Object(typeOf(path), Base64.getDecoder().decode(text.removePrefix("base64:")))
            else Object(typeOf(path), text.toByteArray())
        }
    }

    fun url(bucket: String, key: String) = "${Backend.storeUrl}$bucket/$key"
    operator fun get(bucket: String, key: String): ByteArray? = objects["$bucket/$key"]?.bytes

    fun serve(request: RecordedRequest, path: String): MockResponse {
        val key = request.requestUrl!!.pathSegments.drop(1).joinToString("/")
        return when (request.method) {
            "PUT", "POST" -> {
                objects[key] = Object(request.getHeader("Content-Type") ?: typeOf(key), request.body.readByteArray())
                MockResponse()
            }
            "GET" -> objects[key]?.let { MockResponse().setHeader("Content-Type", it.contentType).setBody(Buffer().write(it.bytes)) }
                ?: reply(404, obj("msg" to "No object $path"))
            "DELETE" -> MockResponse().setResponseCode(if (objects.remove(key) != null) 204 else 404)
            else -> MockResponse().setResponseCode(405)
        }
    }

    private fun typeOf(key: String) = when (key.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "mp4" -> "video/mp4"; "html" -> "text/html"
        else -> "application/octet-stream"
    }
}
