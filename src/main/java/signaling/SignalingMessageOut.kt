/*
 * Defines the outgoing signaling messages and a Moshi polymorphic adapter factory that tags each
 * one with a "type" label when it is turned into JSON. Most subclasses also carry a type property
 * whose default is the same SignalingType value the factory uses as their label. Decline and the
 * UserStateMessage subtypes have no type property, so only the factory's label identifies them.
 * The toString overrides build short log strings: the class name, then chosen fields on new lines.
 */
package signaling

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

/**
 * Left open so the nested messages can extend it; javaClass.simpleName is read at runtime, so
 * super.toString() in a subclass yields that subclass's name, for example "Offer".
 */
open class SignalingMessageOut {
    override fun toString() = this.javaClass.simpleName

    data class Offer(
        val type: Int = SignalingType.CALL.value,
        val userID: UserID,
        val sdp: SDP
    ) : SignalingMessageOut() {
        override fun toString() = super.toString() + "\n$userID"
    }

    data class Answer(
        val type: Int = SignalingType.ANSWER.value,
        val userID: UserID,
        val sdp: SDP
    ) : SignalingMessageOut() {
        override fun toString() = super.toString() + "\n$userID"
    }

    data class Decline(
        val userID: UserID,
        val declinationReason: Int
    ) : SignalingMessageOut() {
        /**
         * The reason is kept as a raw Int and only mapped through DeclinationReason.fromValue for
         * the log text.
         */
        override fun toString() = super.toString() + "\n$userID" + "\n${DeclinationReason.fromValue(declinationReason)}"
    }

    data class Candidate(
        val type: Int = SignalingType.CANDIDATE.value,
        val userID: UserID,
        val candidate: ICECandidate
    ) : SignalingMessageOut() {
        override fun toString() = super.toString() + "\n$userID"
    }

    data class Accept(
        val type: Int = SignalingType.ACCEPT.value,
        val userID: UserID
    ) : SignalingMessageOut() {
        override fun toString() = super.toString() + "\n$userID"
    }

    data class Done(
        val type: Int = SignalingType.DONE.value,
        val userID: UserID
    ) : SignalingMessageOut() {
        override fun toString() = super.toString() + "\n$userID"
    }

    /**
     * With no override here, the Kotlin data class generates its own toString, printing
     * "Ping(type=...)" instead of the bare class name; the UserStateMessage subtypes behave the
     * same way.
     */
    data class Ping(
        val type: Int = SignalingType.PING.value,
    ) : SignalingMessageOut()

    data class FinishCall(
        val type: Int = SignalingType.FINISH_CALL.value,
        val finishReason: Int
    ) : SignalingMessageOut() {
        override fun toString() = super.toString() + "\n${FinishReason.fromValue(finishReason)}"
    }

    data class ReceivingEnabled(
        val type: Int = SignalingType.RECEIVING_ENABLED.value,
        val userID: UserID
    ) : SignalingMessageOut(){
        override fun toString(): String {
            return super.toString() + "\n$userID"
        }
    }

    data class Message(
        val type: Int = SignalingType.MESSAGE.value,
        val message: String
    ) : SignalingMessageOut(){
        override fun toString(): String {
            return super.toString() + "\n$message"
        }
    }

    data class Tip(
        val type: Int = SignalingType.TIP.value,
        val creditsCount: Int
    ): SignalingMessageOut(){
        override fun toString(): String {
            return super.toString() + "\n$creditsCount"
        }
    }

    /**
     * Sealed, so these three classes are its only direct subtypes, and each is registered with the
     * factory below.
     */
    sealed class UserStateMessage : SignalingMessageOut() {
        data class SubscribeToUsersState(val userIDs: String) : UserStateMessage()

        data class UnsubscribeFromUsersState(val userIDs: String) : UserStateMessage()

        data class ChangeAvailabilityState(val availabilityState: AvailabilityState) : UserStateMessage()
    }


    companion object {
        /**
         * Each withSubtype links a class to its SignalingType value as a string, and reading JSON
         * uses the "type" string to choose the class. Moshi rejects a label or class registered
         * twice. With no fallback set, a label or class missing from this list fails at read or
         * write time, so each new subclass needs its own entry here.
         */
        fun getMoshiAdapter() : PolymorphicJsonAdapterFactory<SignalingMessageOut>{
            return PolymorphicJsonAdapterFactory.of(SignalingMessageOut::class.java, "type")
                .withSubtype(Offer::class.java, SignalingType.CALL.value.toString())
                .withSubtype(Answer::class.java, SignalingType.ANSWER.value.toString())
                .withSubtype(Decline::class.java, SignalingType.DECLINE.value.toString())
                .withSubtype(Candidate::class.java, SignalingType.CANDIDATE.value.toString())
                .withSubtype(Done::class.java, SignalingType.DONE.value.toString())
                .withSubtype(Accept::class.java, SignalingType.ACCEPT.value.toString())
                .withSubtype(FinishCall::class.java, SignalingType.FINISH_CALL.value.toString())
                .withSubtype(Ping::class.java, SignalingType.PING.value.toString())

                .withSubtype(
                    UserStateMessage.SubscribeToUsersState::class.java,
                    SignalingType.SUBSCRIBE_USERS_STATES.value.toString()
                )
                .withSubtype(
                    UserStateMessage.UnsubscribeFromUsersState::class.java,
                    SignalingType.UNSUBSCRIBE_USERS_STATES.value.toString()
                )
                .withSubtype(
                    UserStateMessage.ChangeAvailabilityState::class.java,
                    SignalingType.CHANGE_STATE.value.toString()
                )
                .withSubtype(ReceivingEnabled::class.java, SignalingType.RECEIVING_ENABLED.value.toString())
                .withSubtype(Message::class.java, SignalingType.MESSAGE.value.toString())
                .withSubtype(Tip::class.java, SignalingType.TIP.value.toString())
        }
    }
}
