/*
 * Rx helpers that conditionally drop the first item, unwrap Value states and merge two API result
 * states into one.
 */
package common.extensions

import common.DataBundle
import common.State
import core.ApiError
import io.reactivex.Observable

/**
 * The first item passes only when f returns false, and every later item passes unchanged.
 */
fun <T> Observable<T>.skipFirstIf(f: (T) -> Boolean): Observable<T> = Observable.merge(take(1).filter { f(it).not() }, skip(1))

fun <V, T> Observable<State<V, T>>.value() = filter { it is State.Value }.map { (it as State.Value).value as T }

@JvmName("valueOf")
fun <V, T> value(states: Observable<State<V, T>>) = states.value()

fun <T, K> Observable<Pair<State<ApiError, DataBundle<T>>, State<ApiError, DataBundle<K>>>>.combineStates()
        : Observable<State<ApiError, Pair<T, K>>> = this.map {
    val (first: State<ApiError, DataBundle<T>>, second: State<ApiError, DataBundle<K>>) = it
    // Both Value yields a pair of their data, and any Loading outranks a Failure, so Failure plus
    // Loading gives Loading; otherwise the first Failure is reported before the second.
    when {
        first is State.Value && second is State.Value -> State.Value(first.value.data to second.value.data)
        first is State.Loading || second is State.Loading -> State.Loading
        first is State.Failure -> State.Failure(first.value)
        second is State.Failure -> State.Failure(second.value)
        else -> State.Null
    }
}
