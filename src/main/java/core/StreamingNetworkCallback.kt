/*
 * Feeds network connectivity into the shared Scarlet streamingSocketLifecycle. An available
 * network emits Started so the socket can connect, and a lost or unavailable network emits
 * Stopped.WithReason so the socket disconnects.
 */
package core

import android.net.ConnectivityManager
import android.net.Network
import com.tinder.scarlet.Lifecycle

class StreamingNetworkCallback : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        streamingSocketLifecycle.onNext(Lifecycle.State.Started)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        streamingSocketLifecycle.onNext(Lifecycle.State.Stopped.WithReason())
    }

    override fun onUnavailable() {
        super.onUnavailable()
        streamingSocketLifecycle.onNext(Lifecycle.State.Stopped.WithReason())
    }
}
