/*
 * Declares a sealed event type whose only case is the singleton hab.
 */
package peer

sealed class Event {

    object hab : Event()

}
