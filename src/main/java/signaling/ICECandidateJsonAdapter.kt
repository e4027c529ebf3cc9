/*
 * Converts ICECandidate to and from a JSON object with the keys "sdp", "sdpMLineIndex" and
 * "sdpMid". fromJson reads the keys in any order into nullable locals and skips unknown keys. It
 * builds the candidate once the object closes, throwing if any value is JSON null or any key is
 * absent. toJson writes all three keys in a fixed order and rejects a null candidate.
 */
package signaling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import kotlin.collections.emptySet

class ICECandidateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ICECandidate>() {
    /**
     * The index selectName returns follows this order, so 0 is sdp, 1 is sdpMLineIndex, 2 is
     * sdpMid, and -1 is an unknown key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sdp", "sdpMLineIndex",
            "sdpMid")

    /**
     * One String adapter serves both sdp and sdpMid.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "sdp")

    /**
     * The Int adapter is non-null, so a JSON null index reaches the unexpectedNull branch instead
     * of being stored.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "sdpMLineIndex")

    /**
     * The capacity 34 is the length of "GeneratedJsonAdapter(" (21) plus "ICECandidate" (12) plus
     * ")" (1).
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("ICECandidate").append(')') }

    override fun fromJson(reader: JsonReader): ICECandidate {
        var sdp: String? = null
        var sdpMLineIndex: Int? = null
        var sdpMid: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> sdp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdp", "sdp",
                        reader)
                1 -> sdpMLineIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdpMLineIndex", "sdpMLineIndex", reader)
                2 -> sdpMid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdpMid",
                        "sdpMid", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checks run in parameter order, so an object lacking both sdp and sdpMid reports sdp
        // first.
        return ICECandidate(
            sdp = sdp ?: throw Util.missingProperty("sdp", "sdp", reader),
            sdpMLineIndex = sdpMLineIndex ?: throw Util.missingProperty("sdpMLineIndex",
                    "sdpMLineIndex", reader),
            sdpMid = sdpMid ?: throw Util.missingProperty("sdpMid", "sdpMid", reader)
        )
    }

    /**
     * Output order is sdp, sdpMLineIndex, sdpMid, whatever order the input JSON used.
     */
    override fun toJson(writer: JsonWriter, value_: ICECandidate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sdp")
        stringAdapter.toJson(writer, value_.sdp)
        writer.name("sdpMLineIndex")
        intAdapter.toJson(writer, value_.sdpMLineIndex)
        writer.name("sdpMid")
        stringAdapter.toJson(writer, value_.sdpMid)
        writer.endObject()
    }
}
