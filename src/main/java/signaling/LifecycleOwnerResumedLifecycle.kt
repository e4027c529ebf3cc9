/*
 * Turns the Android process lifecycle into a Scarlet Lifecycle by delegating the Lifecycle
 * interface to the given registry. The observer maps resume to Started and pause to Stopped, and
 * pushes each state into lifecycleState. combineLatest pairs that state with the call state and
 * forwards it to the registry only when the call state is Offline. On destroy it disposes the
 * subscription and completes the registry.
 */
package signaling

import androidx.lifecycle.Lifecycle.Event.ON_CREATE
import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_RESUME
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import call.CallState

import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject

class LifecycleOwnerResumedLifecycle(
        private val lifecycleOwner: LifecycleOwner,
        private val lifecycleRegistry: LifecycleRegistry,
        private val callState: Observable<CallState>
) : Lifecycle by lifecycleRegistry {
    private inner class ALifecycleObserver : LifecycleObserver {
        @Suppress("unused")
        @OnLifecycleEvent(ON_CREATE)
        fun onCreate() {
        }

        @Suppress("unused")
        @OnLifecycleEvent(ON_RESUME)
        fun onResume() {
            lifecycleState.onNext(Lifecycle.State.Started)
        }

        @Suppress("unused")
        @OnLifecycleEvent(ON_PAUSE)
        fun onPause() {
            lifecycleState.onNext(Lifecycle.State.Stopped.WithReason())
        }

        @Suppress("unused")
        @OnLifecycleEvent(ON_DESTROY)
        fun onDestroy() {
            compositeDisposable.dispose()
            lifecycleRegistry.onComplete()
        }
    }

    /**
     * This must be declared before the init block, because property initializers and init run in
     * textual order, and the observer added in init may fire at once.
     */
    val lifecycleState = BehaviorSubject.create<Lifecycle.State>()
    val compositeDisposable = CompositeDisposable()

    init {
        // AndroidX replays the owner's current state to a new observer, so an already-resumed
        // owner pushes Started immediately.
        lifecycleOwner.lifecycle.addObserver(ALifecycleObserver())
        // Lifecycle changes reach the registry only while no call is in progress
        compositeDisposable.add(Observables
                .combineLatest(callState, lifecycleState)
                .subscribe({
                    // When the call state returns to Offline, combineLatest emits again with the
                    // latest lifecycle state, so a pause that happened during the call still
                    // reaches the registry then.
                    if (it.first is CallState.Offline) {
                        lifecycleRegistry.onNext(it.second)
                    }
                }, Throwable::printStackTrace))
    }
}
