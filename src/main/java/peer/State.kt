/*
 * Lists a peer's connection states as singleton objects of one sealed type.
 */
package peer

sealed class State {
    object New : State()
    object Connecting : State()
    object Connected : State()
    object Disconnected : State()
    object Failed : State()
    object Closed : State()
}
