/*
 * Kotlin helpers for RxJava that pair each emission with another stream's latest value, or filter
 * by reified type.
 */
package grtc.common.rx

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlin.Pair

/**
 * Nothing is emitted until y has emitted at least once.
 */
inline infix fun <A, B> Observable<A>.pairWithLatestFrom(y: Observable<B>): Observable<Pair<A, B>> =
    withLatestFrom(y, BiFunction(::Pair))

inline fun <A, reified B : A> Observable<A>.ofType(): Observable<B> = ofType(B::class.java)
