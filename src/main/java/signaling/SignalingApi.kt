package signaling

import com.tinder.scarlet.State
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send

import io.reactivex.Observable

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * SignalingApi owns just the operations for sending and receiving signaling messages.
 */
interface SignalingApi {

    /**
     * Each sent message is serialized by the Moshi message adapter registered on the Scarlet
     * builder.
     */
    @Send
    fun subscribe(message: Subscribe)

    @Send
    fun sendSignalMessage(message: SignalingMessageOut)

    // To send signals to the local node
    @Send
    fun sendSignalLocalMessage(message: SignalingMessageIn)

    /**
     * Emits each incoming frame that parses as SignalingMessageIn.
     */
    @Receive
    fun observeMessages(): Observable<SignalingMessageIn>

    // region Scarlet states

    @Receive
    fun socketEvent(): Observable<WebSocket.Event>

    /**
     * Returning a ReceiveChannel requires CoroutinesStreamAdapterFactory on the builder.
     */
    @Receive
    fun socketState(): ReceiveChannel<State>

    // endregion
}
