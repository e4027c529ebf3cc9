/*
 * Converts JSON objects with the keys candidate, sdpMLineIndex and sdpMid to and from
 * IncommingICECandidate through Moshi. fromJson accepts the keys in any order, keeps the last
 * value seen for each key, skips keys it does not know and throws unless all three keys are
 * present and non-null. toJson writes the three keys in a fixed order. One string adapter serves
 * both string fields.
 */
package signaling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IncommingICECandidateJsonAdapter(moshi: Moshi) : JsonAdapter<IncommingICECandidate>() {
    private val options: JsonReader.Options = JsonReader.Options.of("candidate", "sdpMLineIndex",
        "sdpMid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "candidate")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "sdpMLineIndex")

    /**
     * The capacity of 43 is exactly the length of "GeneratedJsonAdapter(IncommingICECandidate)",
     * so the builder never has to grow.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("IncommingICECandidate").append(')')
    }

    override fun fromJson(reader: JsonReader): IncommingICECandidate {
        var candidate: String? = null
        var sdpMLineIndex: Int? = null
        var sdpMid: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options (0, 1 or 2), or -1 for any other key,
            // whose name and value are then both skipped.
            when (reader.selectName(options)) {
                0 -> candidate = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("candidate", "candidate", reader)
                1 -> sdpMLineIndex = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sdpMLineIndex", "sdpMLineIndex", reader)
                2 -> sdpMid = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("sdpMid", "sdpMid", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field that is still null here never appeared in the input, because an explicit JSON
        // null has already thrown above; for example {"candidate":"x","sdpMid":"0"} fails on
        // sdpMLineIndex.
        return IncommingICECandidate(
            candidate = candidate ?: throw Util.missingProperty("candidate", "candidate", reader),
            sdpMLineIndex = sdpMLineIndex ?: throw Util.missingProperty("sdpMLineIndex",
                "sdpMLineIndex", reader),
            sdpMid = sdpMid ?: throw Util.missingProperty("sdpMid", "sdpMid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: IncommingICECandidate?) {
        // A null value is rejected, so a nullable property needs this adapter wrapped with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("candidate")
        stringAdapter.toJson(writer, value.candidate)
        writer.name("sdpMLineIndex")
        intAdapter.toJson(writer, value.sdpMLineIndex)
        writer.name("sdpMid")
        stringAdapter.toJson(writer, value.sdpMid)
        writer.endObject()
    }
}
