/*
 * Singleton no-argument callback whose invocation does nothing and returns Unit.
 */
package ui.streamingUI

object EmptyProcessingCallback : () -> Unit {
    override fun invoke() {
    }
}
