/*
 * Models each kind of signaling message the client can receive as a subclass of one sealed class,
 * so callers can branch on the subtype exhaustively. JSON is turned into these objects by the
 * Moshi factory in the companion, which reads the "type" field and picks the subclass registered
 * for that SignalingType value. The base toString prints only the runtime class name, and most
 * subclasses append a few chosen fields to it, so logged output stays short.
 */
package signaling

import com.squareup.moshi.adapters.GenericPolymorphicJsonAdapterFactory

sealed class SignalingMessageIn {
    data class Offer(val userID: UserID, val sdp: SDP?, val status: SignalingStatus) :
      SignalingMessageIn() {

        /**
         * super.toString() resolves to the base version, which uses the runtime class, so this
         * prints "Offer" then the user id on a new line.
         */
        override fun toString(): String {
            return super.toString() + "\n" + userID
        }
    }

    data class Answer(val userID: UserID, val sdp: SDP, val status: SignalingStatus) :
      SignalingMessageIn() {

        override fun toString(): String {
            return super.toString() + "\n" + userID
        }
    }

    data class Decline(
      val userID: UserID, val status: SignalingStatus,
      val declinationReason: DeclinationReason?
    ) : SignalingMessageIn() {

        override fun toString(): String {
            return super.toString() + "\n" + userID + "\n" + declinationReason
        }
    }

    data class Candidate(val userID: UserID, val candidate: ICECandidate) :
      SignalingMessageIn() {

        override fun toString(): String {
            return super.toString() + "\n" + userID
        }
    }

    data class CallStart(
      val userID: UserID,
      val status: SignalingStatus,
      val timestamp: Long,
      val availableCredits: Long
    ) : SignalingMessageIn() {

        override fun toString(): String {
            return super.toString() + "\n" + userID
        }
    }

    data class FinishCall(
      val userID: UserID,
      val status: SignalingStatus,
      val finishReason: FinishReason,
      val cost: Long,
      val duration: Long,
      val tips: Long?
    ) : SignalingMessageIn() {

        override fun toString(): String {
            return super.toString() + "\n" + userID + "\n" + finishReason + "\ncost: " + cost +
              "\nduration: " + duration + "\ntips: " + tips
        }
    }

    /**
     * This class and the two after it declare no toString, so Kotlin generates the data-class one,
     * which prints every field, including the message text.
     */
    data class Message(
      val message: String,
      val status: SignalingStatus,
      val userID: UserID,
      val timestamp: Long
    ) : SignalingMessageIn()

    data class Tip(
      val creditsCount: Int,
      val publisherId: UserID
    ) : SignalingMessageIn()

    data class CreditsRecharged(
      val availableCredits: Int,
      val userId: UserID
    ) : SignalingMessageIn()

    data class UsersStatesUpdate(
      val userIds: List<Int>,
      val availabilityStates: List<Int>,
      val status: SignalingStatus
    ) : SignalingMessageIn() {

        // Keys each (user id, availability state) pair by the user id; states are matched by index.
        fun getUserStatePairs(): Map<String, Pair<String, AvailabilityState>> {
            // Each id is paired by position with availabilityStates, so that list must be at least
            // as long as userIds or indexing throws. For example, ids [5, 7] with states [1, 0]
            // give keys "5" and "7". A repeated id keeps only its last pair.
            return this.userIds
              .mapIndexed { i, id -> id.toString() to AvailabilityState.fromValue(this.availabilityStates[i]) }
              .associateBy { it.first }
        }

    }

    /**
     * The base override is open, so data subclasses still get a generated toString unless they
     * declare their own.
     */
    override fun toString(): String {
        return javaClass.simpleName
    }

    companion object {
        /**
         * The getter builds a new factory on every access. Only the ten mapped "type" values are
         * bound to subclasses here.
         */
        val moshiAdapter: GenericPolymorphicJsonAdapterFactory
            get() = GenericPolymorphicJsonAdapterFactory.Builder(SignalingMessageIn::class.java)
              .setKey("type")
              .map(SignalingType.CALL.value, Offer::class.java)
              .map(SignalingType.ANSWER.value, Answer::class.java)
              .map(SignalingType.DECLINE.value, Decline::class.java)
              .map(SignalingType.CANDIDATE.value, Candidate::class.java)
              .map(SignalingType.CALL_START.value, CallStart::class.java)
              .map(SignalingType.FINISH_CALL.value, FinishCall::class.java)
              .map(SignalingType.MESSAGE.value, Message::class.java)
              .map(SignalingType.USERS_STATES_UPDATE.value, UsersStatesUpdate::class.java)
              .map(SignalingType.TIP.value, Tip::class.java)
              .map(SignalingType.CREDITS_RECHARGED.value, CreditsRecharged::class.java)
              .build()
    }

}
