package core

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.ofType
import io.reactivex.schedulers.Schedulers

import signaling.AvailabilityState
import signaling.SignalingApi
import signaling.SignalingMessageIn
import signaling.SignalingMessageOut
import signaling.send

class UsersStateService(private val socketClient: SignalingApi) {

    /**
     * Ids are joined unquoted inside brackets, e.g. ["a","b"] is sent as "[a,b]"; an empty list
     * sends "[]".
     */
    fun subscribeToUserStates(userIds: List<String>) {
        socketClient.send(
            SignalingMessageOut.UserStateMessage.SubscribeToUsersState("[${userIds.joinToString(",")}]"))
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
