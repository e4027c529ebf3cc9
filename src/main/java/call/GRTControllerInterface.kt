/*
 * Call controller contract: RTCEvent inputs enter through eventSink, and call, local media, remote
 * media and Scarlet lifecycle states come out as Observables.
 */
package call

import com.tinder.scarlet.Lifecycle
import io.reactivex.Observable
import io.reactivex.Observer

interface GRTControllerInterface {
  fun initLocalVideoSurface()
  fun enableReceiving(userId: String)

  val eventSink: Observer<RTCEvent>

  val scarletLifecycle: Observable<Lifecycle.State>

  val callState: Observable<CallState>

  val localCallMediaState: Observable<LocalMediaState>

  val remoteCallMediaState: Observable<RemoteMediaState>
}
