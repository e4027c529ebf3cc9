/*
 * Turns a network-availability stream into a Scarlet lifecycle. A true value starts the lifecycle
 * and a false value stops it. Consecutive equal values are dropped first. The subscription is kept
 * in compositeDisposable, and disposing it ends the forwarding.
 */
package signaling

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class ConnectivityOnLifecycle(
    networkAvailabilityObservable: Observable<Boolean>,
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry()
) : Lifecycle by lifecycleRegistry {
    val compositeDisposable = CompositeDisposable()

    init {
        compositeDisposable.add(
            networkAvailabilityObservable.distinctUntilChanged()
                .subscribe { lifecycleRegistry.onNext(if (it) Lifecycle.State.Started else Lifecycle.State.Stopped.WithReason()) }
        )
    }
}
