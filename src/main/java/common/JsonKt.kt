/*
 * Reads typed values from Gson trees through lazy paths: get only chains JsonPath keys onto a
 * JsonRoot, and the private element getter walks that chain from the root on every read. Strict
 * readers go through value, which turns any failure into ElementNotParsed naming the key path and
 * the actual value; parse catches that and returns a JsonNotParsed error. The null-prefixed
 * readers return null on any exception instead.
 */
package common

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

inline fun json(block: JsonBuilder.() -> Unit): String {
    return JsonBuilder().apply(block).toString()
}

/**
 * Apply a transformation of a JSON.Element into a type
 * The decoder can use the DSL and will produce a `JsonNotParsed` if the parsing fails.
 *
 * @param action a function in which one can use json parsing methods like 'int', 'long', 'string', ...
 *
 * @return `Either` of `JsonNotParsed` or `decoded`
 */
inline fun <T> parse(json: Json, action: () -> T): Either<JsonNotParsed, T> = try {
    value(action())
} catch (e: ElementNotParsed) {
    // ElementNotParsed already names the key path and value, so its message becomes the cause
    // unchanged; the json argument only supplies error text.
    error(JsonNotParsed(json.toString(), e.message ?: ""))
} catch (e: Exception) {
    error(JsonNotParsed(json.toString(), "Parsing failed with ${e::class.java}. ${e.message}"))
}

val JsonElement.json: Json get() = JsonRoot(this)

operator fun JsonElement.get(key: String): Json =
        JsonPath(JsonRoot(this), key)

operator fun Json.get(key: String): Json =
        JsonPath(this, key)

/**
 * Date-only pattern in the JVM default time zone, unlike date, which reads UTC; the result is
 * built from epoch milliseconds.
 */
private fun JsonElement.getAsTimestamp(): Timestamp {
    val format = SimpleDateFormat("yyyy-MM-dd")
    return Timestamp(format.parse(this.asString).time)
}

val Json.gsonObject: JsonObject
    get () = value { asJsonObject }

val Json.gsonArray: JsonArray
    get() = value { asJsonArray }

/**
 * Reads element directly instead of through value, so a failure resolving the path is thrown as
 * is, not as ElementNotParsed.
 */
val Json.isObject: Boolean
    get() = element.isJsonObject

val Json.date: Date
    get() {
        val fixedDate = value {
            // The pattern has no zone or fraction, and parse reads from the start and ignores
            // trailing text, so anything after the seconds is dropped.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            format.timeZone = TimeZone.getTimeZone("UTC")
            format.parse(asString)
        }
        return fixedDate
    }

val Json.nullDate: Date? get() = value {
    // Only conversion and parse errors become null here; a parent that is not an object still
    // fails in value with ElementNotParsed.
    try {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        format.timeZone = TimeZone.getTimeZone("UTC")
        format.parse(asString)
    } catch (e: Exception) {
        null
    }
}

val Json.timestamp: Timestamp get() = value { getAsTimestamp() }

val Json.string: String get() = value { asString }

val Json.int: Int get() = value { asInt }

val Json.long: Long get() = value { asLong }

val Json.bool: Boolean get() = value { asBoolean }

val Json.double: Double get() = value { asDouble }

val Json.float: Float get() = value { asFloat }

/**
 * Each item becomes its own JsonRoot, so errors on items show paths starting at the item, not at
 * the array's key.
 */
val Json.array: List<Json> get() =
    value { asJsonArray }.map(::JsonRoot)

val Json.keys: List<String> get() =
    value { asJsonObject }
        .entrySet()
        .map { it.key }

val Json.values: List<Json> get() =
    value { asJsonObject }
        .entrySet()
        .map { (_, v) -> JsonRoot(v) }

val Json.map: List<Json> get() =
    value { asJsonObject }
        .entrySet()
        .map { (_, v) -> JsonRoot(v) }

fun <A> Json.mapItems(f: (Json) -> A): List<A> =
        array.map(f)

/**
 * A missing or non-array value yields an empty list instead of an error.
 */
fun <A> Json.mapItemsFromNullArray(f: (Json) -> A): List<A> =
        nullArray.orEmpty().map(f)

/**
 * Gson conversion applies, so a number reads as its text, while a JSON null, an absent key or an
 * object gives null.
 */
val Json.nullString: String? get() =
    try {
        element.asString
    } catch (e: Exception) {
        null
    }

val Json.nullArray: List<Json>? get() =
    try {
        array
    } catch (e: Exception) {
        null
    }

val Json.nullInt: Int? get() =
    try {
        element.asInt
    } catch (e: Exception) {
        null
    }

val Json.nullLong: Long? get() =
    try {
        element.asLong
    } catch (e: Exception) {
        null
    }

val Json.nullFloat: Float? get() =
    try {
        element.asFloat
    } catch (e: Exception) {
        null
    }

val Json.nullDouble: Double? get() =
    try {
        element.asDouble
    } catch (e: Exception) {
        null
    }

val Json.nullBool: Boolean? get() =
    try {
        element.asBoolean
    } catch (e: Exception) {
        null
    }

val Json.nullTimeStamp: Timestamp? get() =
    try {
        Timestamp(SimpleDateFormat("yyyy-MM-dd").parse(element.asString).time)
    } catch (e: Exception) {
        null
    }

/**
 * False for a JSON null value and for any failure resolving the path, such as an absent key or a
 * parent that is not an object.
 */
fun Json.exists(): Boolean =
    try {
        !element.isJsonNull
    } catch (e: Exception) {
        false
    }

/**
 * The extension above compiles to the same JVM signature, exists(Json), so this overload needs its
 * own JVM name.
 */
@JvmName("existsOf")
fun exists(json: Json): Boolean = json.exists()

/**
 * The parsers call these both as json.getString() and as getString(json); a value of extension
 * function type answers to either form.
 */
val getString: Json.() -> String = { string }
val getNullString: Json.() -> String? = { nullString }
val getInt: Json.() -> Int = { int }
val getLong: Json.() -> Long = { long }
val getNullLong: Json.() -> Long? = { nullLong }
val getBool: Json.() -> Boolean = { bool }
val getNullBool: Json.() -> Boolean? = { nullBool }
val getArray: Json.() -> List<Json> = { array }
val getKeys: Json.() -> List<String> = { keys }
val getTimestamp: Json.() -> Timestamp = { timestamp }

/**
 * Resolves recursively from the root: root["a"]["b"] reads
 * root.asJsonObject["a"].asJsonObject["b"]. An absent key gives Gson's null, not an exception.
 */
private val Json.element: JsonElement get() =
    when (this) {
        is JsonPath ->
            parent.element.asJsonObject[key]
        is JsonRoot ->
            element
    }

private inline fun <R> Json.value(decode: JsonElement.() -> R): R {
    return try {
        element.decode()
    } catch (e: Exception)  {
        // For root["a"]["b"] the message reads Failed to parse key 'a/b' followed by the value's
        // JSON text.
        throw ElementNotParsed("""Failed to parse key '${keyPath()}', actual value: ${elementToString()}""")
    }
}

private fun Json.elementToString(): String {
    return try {
        element.toString()
    } catch(e: Exception) {
        "key not found"
    }
}

private fun Json.keyPath(keys: List<String> = listOf()): String {
    // Prepends each key while climbing parents, so root["a"]["b"] gives [a, b] and a bare JsonRoot
    // gives an empty path.
    fun loop(json: Json, keys: List<String>): List<String> {
        return when (json) {
            is JsonPath -> loop(json.parent, listOf(json.key) + keys)
            is JsonRoot -> keys
        }
    }
    return loop(this@keyPath, keys).joinToString("/")
}
