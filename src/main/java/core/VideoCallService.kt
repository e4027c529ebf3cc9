/*
 * Builds the call controller and call chat on the signaling socket, and at construction wires
 * reactive subscriptions that turn call state changes into screens and sounds. When a call starts
 * ringing, the incoming-call screen opens and a ringtone plays. Each state change stops any
 * playing sound, then plays the clip that matches the new state. A ringing or dialing state,
 * paired with the latest session, sets callDirection. A receiving id that has been asked for is
 * passed to the controller once the socket is connected, and the remaining methods pass calls
 * straight through to the chat or the controller.
 */
package core

import call.CallChat
import call.SignalingCallChat

import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.util.Log

import call.CallDirection
import call.CallState
import call.GRTController
import call.GRTControllerInterface
import call.RTCEvent

import com.konektr.android.R
import com.tinder.scarlet.State

import common.extensions.log
import common.extensions.value

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import signaling.SignalingApi
import signaling.UserID
import signaling.observeSignalingMessages

import ui.callUI.Tip
import ui.callUI.startCallIncomingActivity

class VideoCallService(application: App, val socketClient: SignalingApi) {

    /**
     * Set when ringing starts, and stopped on the next call state change. It is null until the
     * first ringing.
     */
    var ringtone: Ringtone? = null

    /**
     * Carries the id given to enableReceiving. The string "-1" marks a request that has already
     * been handled.
     */
    private val enableReceiving = PublishSubject.create<String>()

    val callController: GRTControllerInterface = GRTController(application, socketClient)

    private val callChat: CallChat = SignalingCallChat(socketClient)

    /**
     * A BehaviorSubject, so a late subscriber gets the latest direction at once.
     */
    val callDirection = BehaviorSubject.create<CallDirection>()

    init {

        // Emits nothing until both the ringing state and callingUser have emitted, then emits
        // again whenever either one emits.
        Observables.combineLatest(
            callController.callState.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it is CallState.Ringing }
                .map { it as CallState.Ringing },
            application.callingUser.value()
        )
            .subscribe {
                startCallIncomingActivity(application, it.first.message)

                try {
                    val audioManager: AudioManager =
                        application.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    audioManager.mode = AudioManager.MODE_RINGTONE
                    audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL
                    ringtone = RingtoneManager.getRingtone(
                        application.applicationContext,
                        Uri.parse("android.resource://" + application.applicationContext.packageName + "/2131820553")
                    )
                    ringtone?.play()

                    // A null or silent ringtone makes this true, so the fallback plays whenever no
                    // ringtone is sounding.
                    if (ringtone?.isPlaying != true) {
                        application.player.play(R.raw.receiving, true)
                    }
                } catch (e: Exception) {
                    // If getting the audio service or the ringtone fails in any way, the looping
                    // receiving clip plays instead.
                    application.player.play(R.raw.receiving, true)
                }
            }

        callController.callState.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Stopping sounds first on every state keeps a ringing or dialing loop from
                // playing on after its state ends.
                application.player.stop()
                ringtone?.stop()
                when (it) {
                    is CallState.Ringing -> application.send(CallMsg.LoadCallingUserProfile(UserId(it.message.userID.value)))
                    is CallState.Disconnected -> application.player.play(R.raw.call_ended, false)
                    is CallState.Dialing -> application.player.play(R.raw.dialing, true)
                    else -> Unit
                }
            }, {
                it.printStackTrace()
            })

        callController.callState
            .filter { it is CallState.Ringing || it is CallState.Dialing }
            .withLatestFrom(application.session)
            .map {
                val (callState, session) = it

                // For example, a Publisher session gives PremiumToPublisher when ringing and
                // PublisherToPremium when dialing. Any other session gives the reverse.
                if (callState is CallState.Ringing) {
                    if (session is Session.Publisher) CallDirection.PremiumToPublisher else CallDirection.PublisherToPremium
                } else {
                    if (session is Session.Publisher) CallDirection.PublisherToPremium else CallDirection.PremiumToPublisher
                }
            }
            .subscribe({
                callDirection.onNext(it)
            }, {
                it.printStackTrace()
            })

        Log.d("SignalingMessages", socketClient.observeSignalingMessages().toString())

        Observables.combineLatest(
            application.socketState.distinctUntilChanged(),
            enableReceiving.distinctUntilChanged()
        )
            .filter { it.first is State.Connected && it.second != "-1" }
            .debounce(300, TimeUnit.MILLISECONDS)
            .subscribe({
                // Because of the 300 ms debounce, when socket or id changes come in a quick burst,
                // only the last one reaches here.
                callController.enableReceiving(it.second)
                // Pushing "-1" blocks the filter and resets distinctUntilChanged, so the same id
                // can be enabled again later. For example, "42", "-1", "42" gives two enable
                // calls.
                enableReceiving.onNext("-1")
            }, {
                it.printStackTrace()
            })
    }

    fun sendCallEvent(event: RTCEvent) {
        log(event, "CallEvent")
        callController.eventSink.onNext(event)
    }

    fun sendMessage(message: String) {
        callChat.sendMessage(message)
    }

    fun sendLocalMessage(message: String, userId: UserID) {
        callChat.sendLocalMessage(message, userId)
    }

    fun sendLocalTip(tip: Tip) {
        callChat.sendLocalTip(tip)
    }

    /**
     * Only queues the id. The controller gets it once the socket is connected, through the
     * pipeline set up in init.
     */
    fun enableReceiving(userId: String) = enableReceiving.onNext(userId)

    fun observeChatMessages() = callChat.observeMessages()

    fun observeTips() = callChat.observeTips()

    fun clearChat() = callChat.clearMessages()

    fun clearTip() = callChat.clearTips()

    fun observeAllSignalMessages() = socketClient.observeSignalingMessages()
}
