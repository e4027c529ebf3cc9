/*
 * State of an update job: not running, running, or failed with an error value.
 */
package common

sealed class Update<out E> {
    object NotRunning : Update<Nothing>()
    object Running : Update<Nothing>()
    data class Failure<E>(val value: E) : Update<E>()
}
