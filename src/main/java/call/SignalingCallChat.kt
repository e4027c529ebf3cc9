/*
 * Keeps a call's chat lines and tips in two mutable lists and publishes copies of them. Incoming
 * signaling messages are appended to a list as they pass through its observable, while local
 * changes mutate a list and re-emit it through its subject. Both paths end in toList, so
 * subscribers get snapshots, and replay(1).refCount shares the latest snapshot among them.
 * Incoming tips land in both lists, because the message filter also admits Tip.
 */
package call

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import signaling.SignalingApi
import signaling.SignalingMessageIn
import signaling.SignalingMessageOut
import signaling.SignalingStatus
import signaling.UserID
import signaling.observeSignalingMessages
import signaling.send
import ui.callUI.Tip

class SignalingCallChat(private val signaling: SignalingApi) : CallChat {

    private val messages = mutableListOf<SignalingMessageIn>()
    /**
     * The subject holds the same list object as messages, so re-emitting it republishes current
     * contents.
     */
    private val messageUpdateSubject = BehaviorSubject.createDefault(messages)

    private val tips = mutableListOf<SignalingMessageIn.Tip>()
    private val tipUpdateSubject = BehaviorSubject.createDefault(tips)

    /**
     * Appending happens inside the stream, so incoming messages are recorded only while someone is
     * subscribed; refCount makes that a single upstream subscription however many observers there
     * are.
     */
    private val messagesObservable = Observable.merge(
            signaling.observeSignalingMessages()
                    .filter { message ->
                        message is SignalingMessageIn.Message ||
                                message is SignalingMessageIn.Tip
                    }
                    .map { message -> messages.also { it.add(message) } },
            messageUpdateSubject
    ).map { it.toList() }.replay(1).refCount()

    private val tipsObservable = Observable.merge(
            signaling.observeSignalingMessages()
                    .filter { message -> message is SignalingMessageIn.Tip }
                    .map { it as SignalingMessageIn.Tip }
                    .map { message -> tips.also { it.add(message) } },
            tipUpdateSubject
    ).map { it.toList() }.replay(1).refCount()

    override fun sendMessage(message: String){
        signaling.send(SignalingMessageOut.Message(message = message))
    }

    override fun sendLocalMessage(message: String, userId: UserID){
        // Hands an incoming-type message to send; it is not added to messages here.
        signaling.send(
                SignalingMessageIn.Message(
                        message = message,
                        status = SignalingStatus.Success,
                        userID = userId,
                        0L
                )
        )
    }

    override fun sendLocalTip(tip: Tip){
        // Added to messages, not tips, so observeTips never emits it.
        messages.add(SignalingMessageIn.Tip(tip.tip, UserID(tip.publisherId.id)))
        messageUpdateSubject.onNext(messages)
    }

    override fun clearMessages() {
        messages.clear()
        // Re-emitting the emptied list gives subscribers an empty snapshot.
        messageUpdateSubject.onNext(messages)
    }

    override fun clearTips() {
        tips.clear()
        tipUpdateSubject.onNext(tips)
    }

    override fun observeMessages(): Observable<List<SignalingMessageIn>> = messagesObservable

    override fun observeTips(): Observable<List<SignalingMessageIn.Tip>> = tipsObservable
}
