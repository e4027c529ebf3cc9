/*
 * Defines the common base for messages received over the streaming connection. It also builds a
 * Moshi polymorphic adapter factory that picks the concrete subclass from the JSON "type" field.
 * The factory has to be added to a Moshi builder before incoming JSON can be parsed into these
 * subclasses. Every label listed here maps to exactly one class.
 */
package core.streaming.streaming.messages

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

open class StreamingMessageIn {

    /**
     * Appends the default object string (class name and hash) to a fixed prefix, and subclasses
     * build their own toString on top of it.
     */
    override fun toString(): String = "Streaming Message In ${super.toString()}"

    companion object {
        /**
         * Returns a new factory on each call. For example, JSON with "type":"ready" becomes a
         * ReadyMessage. No default subtype is set, so Moshi fails on an unknown or missing label.
         */
        fun getMoshiAdapter(): PolymorphicJsonAdapterFactory<StreamingMessageIn> {
            return PolymorphicJsonAdapterFactory.of(
                    StreamingMessageIn::class.java, "type")
                    .withSubtype(JoinedMessage::class.java, "joined")
                    .withSubtype(ReadyMessage::class.java, "ready")
                    .withSubtype(WatchMessageIn::class.java, "watch")
                    .withSubtype(IceCandidateInMessage::class.java, "onIceCandidate")
                    .withSubtype(PauseInMessage::class.java, "pause")
                    .withSubtype(ResumeInMessage::class.java, "resume")
                    .withSubtype(ChatInMessage::class.java, "message")
                    .withSubtype(ClearRoomChatMessage::class.java, "clearChat")
                    .withSubtype(NotificationMessage::class.java, "notification")
                    .withSubtype(UpdateMessage::class.java, "update")
                    .withSubtype(RejectedMessage::class.java, "rejected")
                    .withSubtype(MuteRequestMessage::class.java, "muteRequest")
                    .withSubtype(ErrorMessage::class.java, "error")
                    .withSubtype(UserStatesMessageIn::class.java, "userStates")
                    .withSubtype(CreditBattleUpdateMessage::class.java, "creditBattleUpdate")
                    .withSubtype(CreditBattleStartedMessage::class.java, "creditBattleStarted")
                    .withSubtype(CreditBattleEndedMessage::class.java, "creditBattleEnded")
                    .withSubtype(CreditBattlePrepareMessage::class.java, "creditBattlePrepare")
        }
    }

}
