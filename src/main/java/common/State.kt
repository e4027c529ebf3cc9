/*
 * Four-case state for data: nothing yet, loading, a value, or a failure holding an error.
 */
package common

sealed class State<out E, out V> {

    object Null : State<Nothing, Nothing>()

    object Loading : State<Nothing, Nothing>()

    data class Value<V>(val value : V) : State<Nothing, V>()

    data class Failure<E>(val value: E) : State<E, Nothing>()
}
