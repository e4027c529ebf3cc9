/*
 * Runs deferred actions off the calling thread and drives a state machine from a stream of events.
 * runAsync calls the function held by an Action or Actions on the RxJava io scheduler, pushes each
 * result to an Observer and prints any error. eventLoop folds each event into state with update,
 * hands the returned effect to effects, and emits every state to the state observer.
 */
package common

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

val noIo: IO<Nothing> = IO.None

fun <A> io(f: () -> A): IO<A> = IO.Action(f)

fun <A> ios(f: () -> List<A>): IO<A> = IO.Actions(f)

fun <A> IO<A>.runAsync(output: Observer<A>) {
    when (val io = this) {
        is IO.Action -> {
            val run = io.run
            Observable.fromCallable { run() }
                .subscribeOn(Schedulers.io())
                .subscribe({ output.onNext(it) }, Throwable::printStackTrace)
        }
        is IO.Actions -> {
            val runs = io.runs
            Observable.fromCallable { runs() }
                .subscribeOn(Schedulers.io())
                .subscribe({ it.forEach(output::onNext) }, Throwable::printStackTrace)
        }
        IO.None -> Unit
    }
}

fun <Event, State> Observable<Event>.eventLoop(state: Observer<State>,
                                               init: State,
                                               effects: (IO<Event>) -> Unit,
                                               errors: (Throwable) -> Unit,
                                               update: (State, Event) -> Pair<State, IO<Event>>
): Disposable {
    // One dedicated thread runs every update in turn, so state is never folded concurrently;
    // doFinally shuts the thread down when the stream ends or is disposed.
    val executor = Executors.newSingleThreadExecutor()
    // scan emits init before any event arrives, so the state observer sees the initial state
    // first.
    return this
        .observeOn(Schedulers.from(executor))
        .scan(init) { s, e ->
            try {
                val (newState, nextEvent) = update(s, e)
                effects(nextEvent)
                newState
            } catch (e: Exception) {
                // a failing update keeps the previous state
                errors(e)
                s
            }
        }
        .doFinally { executor.shutdown() }
        .subscribe({ state.onNext(it) }, { errors(it) })
}
