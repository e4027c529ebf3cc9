package common

/**
 * Describes an IO action to be performed.
 */
sealed class IO<out A> {
    /**
     * Action yields one value and Actions a list. None is typed as Nothing, so it fits any IO.
     */
    class Action<A>(val run: () -> A): IO<A>()
    class Actions<A>(val runs: () -> List<A>): IO<A>()
    object None: IO<Nothing>()
}
