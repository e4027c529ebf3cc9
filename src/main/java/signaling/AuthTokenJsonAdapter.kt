/*
 * Converts AuthToken to and from a JSON object with a single string field named "value". fromJson
 * walks the object's keys, reads "value" through the shared String adapter and skips any other
 * key. It builds the token only after the object closes. A JSON null or an absent "value" throws
 * instead of producing a token. toJson writes the same one-field shape and rejects a null token.
 */
package signaling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import kotlin.collections.emptySet

class AuthTokenJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AuthToken>() {
    /**
     * selectName matches keys against this list, giving 0 for "value" and -1 for anything else.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "value")

    /**
     * The capacity 31 is the exact length of "GeneratedJsonAdapter(" (21) plus "AuthToken" (9)
     * plus ")" (1).
     */
    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("AuthToken").append(')')
        }

    override fun fromJson(reader: JsonReader): AuthToken {
        var value_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "value" appears twice, the later one overwrites the earlier.
                0 -> value_ = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("value__", "value", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key check runs only after the whole object is read, so unknown trailing keys
        // are still consumed.
        return AuthToken(
            value = value_ ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AuthToken?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        stringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
