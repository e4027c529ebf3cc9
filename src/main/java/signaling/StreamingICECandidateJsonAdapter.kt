/*
 * Converts StreamingICECandidate objects to and from JSON objects with the keys sdp, sdpMLineIndex
 * and sdpMid, handing each value to a Moshi adapter that is looked up once in the constructor.
 * Reading gathers each field into a nullable local and builds the candidate only after the closing
 * brace, so the keys may come in any order and unknown keys are skipped. Writing always emits all
 * three keys in the same fixed order.
 */
package signaling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class StreamingICECandidateJsonAdapter(moshi: Moshi) : JsonAdapter<StreamingICECandidate>() {
  /**
   * selectName returns the index of the matched name in this list, so the when branches 0, 1 and 2
   * in fromJson depend on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("sdp", "sdpMLineIndex", "sdpMid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "sdp")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "sdpMLineIndex")

  override fun toString(): String = "GeneratedJsonAdapter(" + "StreamingICECandidate" + ")"

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): StreamingICECandidate {
    var sdp: String? = null
    var sdpMLineIndex: Int? = null
    var sdpMid: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here instead of leaving the local unset; if a key repeats,
        // its last value wins.
        0 -> sdp = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sdp", "sdp",
            reader)
        1 -> sdpMLineIndex = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "sdpMLineIndex", "sdpMLineIndex", reader)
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
    // Any key that never appeared leaves its local null and throws missingProperty, so all three
    // are required.
    return StreamingICECandidate(
        sdp = sdp ?: throw Util.missingProperty("sdp", "sdp", reader),
        sdpMLineIndex = sdpMLineIndex ?: throw Util.missingProperty("sdpMLineIndex",
            "sdpMLineIndex", reader),
        sdpMid = sdpMid ?: throw Util.missingProperty("sdpMid", "sdpMid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: StreamingICECandidate?) {
    // This adapter does not accept null; callers that need nullable values must wrap it with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("sdp")
    stringAdapter.toJson(writer, value.sdp)
    writer.name("sdpMLineIndex")
    intAdapter.toJson(writer, value.sdpMLineIndex)
    writer.name("sdpMid")
    stringAdapter.toJson(writer, value.sdpMid)
    writer.endObject()
  }
}
