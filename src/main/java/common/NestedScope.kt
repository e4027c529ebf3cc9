/*
 * Declares an empty singleton object marked with the BindingScope annotation.
 */
package common

@BindingScope
object NestedScope
