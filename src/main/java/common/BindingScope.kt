/*
 * Marks DSL receiver types so nested lambdas cannot implicitly use an outer receiver.
 */
package common

@DslMarker
annotation class BindingScope
