package core

import com.tinder.scarlet.State

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.ofType
import io.reactivex.schedulers.Schedulers

import signaling.AvailabilityState
import signaling.SignalingApi
import signaling.SignalingMessageIn
import signaling.SignalingMessageOut
import signaling.send

class UsersStateService(private val socketClient: SignalingApi, private val socketState: Observable<State>) {

    /**
     * Ids are joined unquoted inside brackets, e.g. ["a","b"] is sent as "[a,b]"; an empty list
     * sends "[]". Sent once the socket is connected (after its Subscribe), as Scarlet drops a
     * message sent before and the screens ask once.
     */
    fun subscribeToUserStates(userIds: List<String>) {
        socketState.filter { it is State.Connected }.take(1).subscribe {
            socketClient.send(
                SignalingMessageOut.UserStateMessage.SubscribeToUsersState("[${userIds.joinToString(",")}]"))
        }
    }

    fun unsubscribeToUserStates(userIds: List<String>) {
        socketClient.send(
            SignalingMessageOut.UserStateMessage.UnsubscribeFromUsersState("[${userIds.joinToString(",")}]"))
    }

    /**
     * Only UsersStatesUpdate messages pass; work starts on the io scheduler and results arrive on
     * the Android main thread.
     */
    fun observeUserStates(): Observable<SignalingMessageIn.UsersStatesUpdate> =
        socketClient.observeMessages()
            .ofType<SignalingMessageIn.UsersStatesUpdate>()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun changeAvailability(availabilityState: AvailabilityState) {
        socketClient.send(SignalingMessageOut.UserStateMessage.ChangeAvailabilityState(availabilityState))
    }

}
