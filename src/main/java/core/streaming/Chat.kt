/*
 * Models chat room events as subclasses of the open class Chat; because Chat is not sealed, a when
 * over these events needs an else branch.
 */
package core.streaming

import core.streaming.streaming.messages.RoomChallenge
import core.streaming.streaming.messages.User

open class Chat {
    data class Message(val sender: User, val message: String): Chat()

    /**
     * Holds no data, so one shared instance represents every clear.
     */
    object ChatCleared: Chat()

    data class Joined(val sender: User): Chat()
    data class Left(val sender: User): Chat()

    data class Tip(val sender: User, val receiver: User, val amount: Long): Chat()

    data class Challenge(val sender: User, val challenge: RoomChallenge, val viewerCount: Long): Chat()
}
