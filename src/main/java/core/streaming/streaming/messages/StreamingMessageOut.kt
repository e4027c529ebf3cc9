/*
 * Base type for messages sent over the streaming connection, with a Moshi polymorphic adapter
 * factory keyed by a "type" label. Labels such as "watch", "pause", "resume", "message" and
 * "userStates" also appear on incoming messages but map to different outbound classes here. Each
 * factory is therefore tied to its own base type.
 */
package core.streaming.streaming.messages

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

open class StreamingMessageOut {

    /**
     * Unlike the incoming base, this prefix carries no object identity.
     */
    override fun toString(): String = "Streaming Message Out "

    companion object {
        /**
         * Returns a new factory on each call, and Moshi picks the label from the runtime subclass.
         */
        fun getMoshiAdapter(): PolymorphicJsonAdapterFactory<StreamingMessageOut> {
            return PolymorphicJsonAdapterFactory.of(
                    StreamingMessageOut::class.java, "type")
                    .withSubtype(SubscribeMessage::class.java, "subscribe")
                    .withSubtype(JoinMessage::class.java, "join")
                    .withSubtype(WatchMessage::class.java, "watch")
                    .withSubtype(IceCandidateMessage::class.java, "onIceCandidate")
                    .withSubtype(LeaveMessage::class.java, "leave")
                    .withSubtype(ResumeMessage::class.java, "resume")
                    .withSubtype(PauseMessage::class.java, "pause")
                    .withSubtype(ChatMessage::class.java, "message")
                    .withSubtype(MuteMessage::class.java, "muteRequest")
                    .withSubtype(NotificationOutMessage::class.java, "notification")
                    .withSubtype(PingMessage::class.java, "ping")
                    .withSubtype(UserStatesMessage::class.java, "userStates")
                    .withSubtype(RoomSubscribeMessage::class.java, "roomSubscribe")
                    .withSubtype(RoomUnsubscribeMessage::class.java, "roomUnsubscribe")
        }
    }

}
