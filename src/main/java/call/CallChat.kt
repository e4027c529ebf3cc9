/*
 * Defines the chat operations of a call: sending messages, adding local messages and tips,
 * clearing both lists, and observing each list as an Observable.
 */
package call

import io.reactivex.Observable
import signaling.SignalingMessageIn
import signaling.UserID
import ui.callUI.Tip

interface CallChat {

    fun sendMessage(message: String)

    fun sendLocalMessage(message: String, userId: UserID)

    fun sendLocalTip(tip: Tip)

    fun clearMessages()

    fun clearTips()

    fun observeMessages(): Observable<List<SignalingMessageIn>>

    fun observeTips(): Observable<List<SignalingMessageIn.Tip>>
}
