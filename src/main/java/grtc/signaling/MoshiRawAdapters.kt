/*
 * Gives Moshi @FromJson and @ToJson conversions for signaling value types. Wrapped strings and IDs
 * map to JSON primitives, and enums map to their integer value through lookup tables built once
 * per instance. ICE candidates travel as JSON text that Gson encodes.
 */
package grtc.signaling

import com.google.gson.Gson
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import signaling.AuthToken
import signaling.AvailabilityState
import signaling.DeclinationReason
import signaling.FinishReason
import signaling.ICECandidate
import signaling.SDP
import signaling.SignalingStatus
import signaling.StreamingICECandidate
import signaling.UserID

class MoshiRawAdapters {

    val gson = Gson()

    /**
     * A JSON number becomes its decimal string, so 42 gives UserID("42"); userIDToJson reverses
     * this with toInt, which throws for a non-numeric value.
     */
    @FromJson
    fun userIDFromJson(value: Int): UserID = UserID(value.toString())

    @ToJson
    fun userIDToJson(data: UserID) = data.value.toInt()

    @FromJson
    fun sdpFromJson(string: String): SDP = SDP(string)

    @ToJson
    fun sdpToJson(data: SDP) = data.value

    @ToJson
    fun tokenToJson(data: AuthToken) = data.value

    @FromJson
    fun tokenFromJson(string: String): AuthToken = AuthToken(string)

    /**
     * Keys each constant by its value field; if two constants share a value, associateBy keeps the
     * last one.
     */
    private val statusValues = SignalingStatus.values().associateBy { it.value }

    /**
     * getValue throws NoSuchElementException for an integer with no matching constant, which fails
     * the parse; the other enum readers behave the same way.
     */
    @FromJson
    fun statusFromJson(value: Int): SignalingStatus = statusValues.getValue(value)

    @ToJson
    fun statusToJson(data: SignalingStatus) = data.value

    private val declinationValues = DeclinationReason.values().associateBy { it.value }

    @FromJson
    fun declineFromJson(value: Int): DeclinationReason = declinationValues.getValue(value)

    @ToJson
    fun declineToJson(data: DeclinationReason) = data.value

    private val callFinishValues = FinishReason.values().associateBy { it.value }

    @FromJson
    fun callFinishFromJson(value: Int): FinishReason = callFinishValues.getValue(value)

    @ToJson
    fun callFinishToJson(data: FinishReason) = data.value

    /**
     * The JSON string holds nested JSON text for Gson to parse; the !! throws when Gson returns
     * null, as it does for empty input.
     */
    @FromJson
    fun iceFromJson(value: String): ICECandidate = gson.fromJson(value, ICECandidate::class.java)!!

    @ToJson
    fun iceToJsonString(data: ICECandidate): String = gson.toJson(data)


    @FromJson
    fun streamingIceFromJson(value: String): StreamingICECandidate =
        gson.fromJson(value, StreamingICECandidate::class.java)!!

    private val userStateValues = AvailabilityState.values().associateBy { it.value }

    @FromJson
    fun availStateFromJson(value: Int): AvailabilityState = userStateValues.getValue(value)

    @ToJson
    fun availStateToJson(data: AvailabilityState) = data.value

    /**
     * The pattern has no fraction or zone, so the text is read as UTC wall time; a mismatch throws
     * ParseException.
     */
    @FromJson
    fun dateFromJson(value: String): Date =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(value)

    /**
     * Writes epoch milliseconds as a number, while dateFromJson reads the formatted string.
     */
    @ToJson
    fun dateToJson(data: Date): Long = data.time

}
