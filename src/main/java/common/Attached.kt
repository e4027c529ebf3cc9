package common

import android.util.Log
import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Marks the receiver scope so nested binding lambdas cannot implicitly call members of an outer
 * receiver.
 */
@BindingScope
class Attached(private val view: View) {
    // Subscription lives until the view is detached from its window
    fun <Value> bind(source: Observable<Value>, action: NestedScope.(Value) -> Unit) {
        // Only a detach after this call ends the subscription, because the listener fires on
        // transitions and is removed once the subscription ends.
        source
            .takeUntil(
                Observable.create<Unit> { x ->
                    val listener = object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(view: View) {
                        }

                        override fun onViewDetachedFromWindow(view: View) = x.onNext(Unit)
                    }
                    view.addOnAttachStateChangeListener(listener)
                    x.setCancellable { view.removeOnAttachStateChangeListener(listener) }
                }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    NestedScope.action(it)
                },
                {
                    // An error ends the subscription; it is only logged, never rethrown.
                    Log.e("bind()", "error:", it)
                }
            )
    }

    @JvmName("bindSource")
    fun <Value> Observable<Value>.bind(action: NestedScope.(Value) -> Unit) = bind(this, action)

    /**
     * switchMap drops the previous key's source on each new key, so values never pair with a stale
     * key.
     */
    fun <Key, Value> bindBy(
        key: Observable<Key>,
        selectSource: (Key) -> Observable<Value>,
        action: NestedScope.(Key, Value) -> Unit
    ) = bind(key.switchMap { x -> selectSource(x).map { x to it } }) { (first, second) ->
        action(first, second)
    }
}
