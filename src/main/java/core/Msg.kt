/*
 * Declares an empty sealed base type, so its set of subclasses is closed and known at compile
 * time.
 */
package core

sealed class Msg
