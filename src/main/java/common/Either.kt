/*
 * A result that is either a Failure or a Value, each holding one payload.
 */
package common

sealed class Either<out Failure, out Value> {
    data class Failure<A>(val value: A) : Either<A, Nothing>()
    data class Value<A>(val value: A) : Either<Nothing, A>()
}
