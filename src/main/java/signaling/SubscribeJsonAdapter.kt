/*
 * Converts Subscribe to and from JSON with the keys token and type. Because type has a default
 * value, fromJson uses mask0 to record whether type was read. If it was read, the primary
 * constructor is called directly. If not, the object is built through Kotlin's synthetic
 * default-argument constructor, which is found by reflection and cached.
 */
package signaling

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class SubscribeJsonAdapter(moshi: Moshi) : JsonAdapter<Subscribe>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token", "type")

  private val authTokenAdapter: JsonAdapter<AuthToken> = moshi.adapter<AuthToken>(
      AuthToken::class.java, emptySet(), "token")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "type")

  /**
   * This caches the reflective constructor across calls; a race between threads only repeats the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Subscribe>? = null

  override fun toString(): String = "GeneratedJsonAdapter(" + "Subscribe" + ")"

  @Throws(IOException::class)
  override fun fromJson(reader: JsonReader): Subscribe {
    var token: AuthToken? = null
    // When type is absent, this 0 is passed to the synthetic constructor, and the set mask bit
    // tells that constructor to use the default instead.
    var type: Int? = 0
    // Bit 1 is cleared once "type" has been read; a set bit means "use the default value".
    var mask0 = -1

    reader.beginObject()
    typeningPos@ while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> token = authTokenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token",
            "token", reader)
        1 -> {
          type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          // Clearing bit 1 turns -1 into -3, which means type was supplied.
          mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
          // This continue has the same effect as falling out of the when block.
          continue@typeningPos
        }
      }
    }
    reader.endObject()
    // A value of -3 means type was read, so no default is needed and the plain constructor is
    // enough.
    if (mask0 == -3) {
      return Subscribe(
          token = token ?: throw Util.missingProperty("token", "token", reader),
          type = type!!
      )
    }
    // The synthetic constructor's parameters are token, type, the mask and the marker.
    val localConstructor: Constructor<Subscribe> = this.constructorRef
        ?: Subscribe::class.java.getDeclaredConstructor(AuthToken::class.java,
            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Here mask0 is still -1, so the constructor substitutes the default for type; token is still
    // required.
    return localConstructor.newInstance(
        token ?: throw Util.missingProperty("token", "token", reader),
        type,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: Subscribe?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    authTokenAdapter.toJson(writer, value.token)
    writer.name("type")
    intAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
