/*
 * Scarlet WebSocket service interface: methods marked Receive expose incoming messages, socket
 * events and connection state as streams, and methods marked Send write a message to the socket.
 */
package core.streaming.streaming

import com.tinder.scarlet.State
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import com.tinder.scarlet.ws.Send
import core.streaming.streaming.messages.StreamingMessageIn
import core.streaming.streaming.messages.StreamingMessageOut
import io.reactivex.Observable
import kotlinx.coroutines.channels.ReceiveChannel

interface StreamingSignalingApi {

    @Receive
    fun observeMessages(): Observable<StreamingMessageIn>

    @Send
    fun sendSignalMessage(message: StreamingMessageOut)

    @Send
    fun sendSignalLocalMessage(message: StreamingMessageIn)

    @Receive
    fun socketEvent(): Observable<WebSocket.Event>

    /**
     * Connection state comes as a coroutine channel, unlike the other streams, which are
     * Observables.
     */
    @Receive
    fun socketState(): ReceiveChannel<State>
}
