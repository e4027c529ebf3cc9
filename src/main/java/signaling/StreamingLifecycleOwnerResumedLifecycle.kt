/*
 * Bridges an Android LifecycleOwner to a Scarlet Lifecycle by forwarding the owner's resume and
 * destroy events into a LifecycleRegistry. The observer pushes states into a BehaviorSubject, and
 * that subject feeds the registry. Subscribers and combineWith go straight to the registry.
 */
package signaling

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import org.reactivestreams.Subscriber

class StreamingLifecycleOwnerResumedLifecycle(
  private val lifecycleOwner: LifecycleOwner,
  private val lifecycleRegistry: LifecycleRegistry
) : com.tinder.scarlet.Lifecycle {
  /**
   * The registry is this subject's only subscriber, and it is subscribed in init.
   */
  val lifecycleState = BehaviorSubject.create<com.tinder.scarlet.Lifecycle.State>()
  val compositeDisposable = CompositeDisposable()

  init {
    lifecycleOwner.lifecycle.addObserver(ALifecycleObserver())

    compositeDisposable
        .add(lifecycleState
            .subscribe({ lifecycleRegistry.onNext(it) }, Throwable::printStackTrace)
        )
  }

  override fun combineWith(vararg others: com.tinder.scarlet.Lifecycle) =
      lifecycleRegistry.combineWith(*others)

  override fun subscribe(subscriber: Subscriber<in Lifecycle.State>) =
      lifecycleRegistry.subscribe(subscriber)

  private inner class ALifecycleObserver : LifecycleObserver {
      @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_CREATE)
      fun onCreate() {
      }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
    fun onResume() {
      // Only resume marks the lifecycle as Started; pause emits nothing, so the state stays
      // Started until destroy.
      lifecycleState.onNext(Lifecycle.State.Started)
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_PAUSE)
    fun onPause() {
    }

    @OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
      // Stopped is emitted before the subscription is disposed so that the registry still receives
      // it. After that the registry is completed and later events reach no one.
      lifecycleState.onNext(Lifecycle.State.Stopped.WithReason())
      compositeDisposable.dispose()
      lifecycleRegistry.onComplete()
    }
  }
}
