/*
 * Small functional helpers used across the app. The rem operator (%) fixes the first argument of a
 * function and returns a lambda that takes the rest, and minus fixes the second argument. Either
 * is built with value or error, and its combinators pass a Failure through untouched while they
 * transform or chain a Value. Rx subjects act as event streams or state caches. The invoke
 * operators push values into them, and the combineLatest wrappers join several streams into one.
 */
package common

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * A one-argument function becomes a thunk with no arguments, so f % 3 gives a lambda that calls
 * f(3) each time it runs.
 */
operator fun <A, B> ((A) -> B).rem(a: A) = {
    this(a)
}

/**
 * (f % a)(b) calls f(a, b); the arities below follow the same pattern.
 */
operator fun <A, B, C> ((A, B) -> C).rem(a: A) = { b: B ->
    this(a, b)
}

operator fun <A, B, C, D> ((A, B, C) -> D).rem(a: A) = { b: B, c: C ->
    this(a, b, c)
}

operator fun <A, B, C, D, E> ((A, B, C, D) -> E).rem(a: A) = { b: B, c: C, d: D ->
    this(a, b, c, d)
}

operator fun <A, B, C, D, E, F> ((A, B, C, D, E) -> F).rem(a: A) = { b: B, c: C, d: D, e: E ->
    this(a, b, c, d, e)
}

fun <A> value(value: A): Either<Nothing, A> =
    Either.Value(value)

fun <A> error(value: A): Either<A, Nothing> =
    Either.Failure(value)

@JvmName("valueOf")
fun <A> A.value(): Either<Nothing, A> = value(this)

@JvmName("errorOf")
fun <A> A.error(): Either<A, Nothing> = error(this)

/**
 * Only Exception subclasses become a Failure; a Throwable that is not an Exception still
 * propagates.
 */
fun <A> either(action: () -> A) = try {
    value(action())
} catch (e: Exception) {
    error(e)
}

// flatMap
inline fun <E, V, V2> Either<E, V>.flatMap(func: (V) -> Either<E, V2>): Either<E, V2> =
    when (this) {
        is Either.Failure -> this
        is Either.Value -> func(this.value)
    }

// map
inline fun <E, V, V2> Either<E, V>.map(func: (V) -> V2): Either<E, V2> =
    when (this) {
        is Either.Failure -> this
        is Either.Value -> Either.Value(func(this.value))
    }

// mapError
inline fun <E, V, E2> Either<E, V>.mapError(func: (E) -> E2): Either<E2, V> =
    when (this) {
        is Either.Failure -> Either.Failure(func(this.value))
        is Either.Value -> this
    }

// recoverError
inline fun <E, V> Either<E, V>.recoverError(func: (E) -> V): Either<E, V> =
    when (this) {
        is Either.Failure -> Either.Value(func(this.value))
        is Either.Value -> this
    }

/**
 * Both sides fold to one result type, so the caller must handle the failure and the value alike.
 */
inline fun <E, V, A> Either<E, V>.fold(error: (E) -> A, value: (V) -> A) =
    when (this) {
        is Either.Failure -> error(this.value)
        is Either.Value -> value(this.value)
    }

inline fun <A, B, C> Pair<A, B>.mapFirst(f: (A) -> C): Pair<C, B> =
    this.first.let(f) to this.second

inline fun <A, B, C> Pair<A, B>.mapSecond(f: (B) -> C): Pair<A, C> =
    this.first to this.second.let(f)

// Event stream - does not store any value
fun <A> event(): PublishSubject<A> =
    PublishSubject.create()

// Main state caches - stores state of its values
fun <A> cache(): BehaviorSubject<A> =
    BehaviorSubject.create()

/**
 * New subscribers get initial at once, so update and takeOne act right away instead of waiting for
 * the first onNext.
 */
fun <A> cache(initial: A): BehaviorSubject<A> =
    BehaviorSubject.createDefault(initial)

/**
 * Lets a subject be called like a function, so subject(x) emits x.
 */
inline operator fun <A> Observer<A>.invoke(value: A) {
    this.onNext(value)
}

inline operator fun Observer<Unit>.invoke() {
    this.onNext(Unit)
}

/**
 * Reads the current value once, applies step and pushes the result back, so cache(2).update { it +
 * 1 } emits 3. On a subject with no value yet, step runs only when the first value arrives.
 */
inline fun <A> BehaviorSubject<A>.update(crossinline step: (A) -> A): Disposable =
    this.take(1).subscribe {
        this(step(it))
    }

/**
 * take(1) completes after the first item, so f runs at most once.
 */
inline fun <A> Observable<out A>.takeOne(crossinline f: (A) -> Unit): Disposable =
    this.take(1).subscribe { f(it) }

/**
 * Drops repeats of the mapped value, so the inputs 1, 2, 2, 3 mapped through identity emit 1, 2,
 * 3.
 */
inline fun <T, R> Observable<T>.select(crossinline f: (T) -> R): Observable<R> =
    map {
        f(it)
    }.distinctUntilChanged()

/**
 * Emits nothing until both sources have emitted, then emits a new pair of the latest values
 * whenever either side changes.
 */
fun <A, B> latestToPair(x: ObservableSource<A>, y: ObservableSource<B>): Observable<Pair<A, B>> =
    Observable.combineLatest(x, y, BiFunction { t1, t2 ->
        t1 to t2
    })

@JvmName("latestToPairWith")
fun <A, B> ObservableSource<A>.latestToPair(y: ObservableSource<B>): Observable<Pair<A, B>> = latestToPair(this, y)

fun <A, B, C> latestToTriple(x: Observable<A>, y: Observable<B>, z: Observable<C>): Observable<Triple<A, B, C>> =
    Observable.combineLatest(x, y, z, Function3 { t1, t2, t3 ->
        Triple(t1, t2, t3)
    })

@JvmName("latestToTripleWith")
fun <A, B, C> Observable<A>.latestToTriple(y: Observable<B>, z: Observable<C>): Observable<Triple<A, B, C>> = latestToTriple(this, y, z)

/**
 * combineLatest hands the values over as Array<Any>, and they are cast back to List<A> because
 * every source emits A.
 */
inline fun <A, B> latestToList(vararg x: Observable<A>, crossinline combine: (List<A>) -> B): Observable<B> =
    Observable.combineLatest(x.toList(), Function<Array<Any>, B> {
        @Suppress("UNCHECKED_CAST")
        combine(it.toList() as List<A>)
    })

inline fun <A, B> latestToList(x: List<Observable<A>>, crossinline combine: (List<A>) -> B): Observable<B> =
    Observable.combineLatest(x, Function<Array<Any>, B> {
        @Suppress("UNCHECKED_CAST")
        combine(it.toList() as List<A>)
    })

/**
 * The second argument is fixed, so (f - b)(a) calls f(a, b), and on three arguments (f - b)(a, c)
 * calls f(a, b, c).
 */
operator fun <A, B, C> ((A, B) -> C).minus(b: B) = { a: A ->
    this(a, b)
}

operator fun <A, B, C, D> ((A, B, C) -> D).minus(b: B) = { a: A, c: C ->
    this(a, b, c)
}
