/*
 * Extends an actor's scope with helpers to start a select-based router job and forward produced
 * values to a separate output channel.
 */
package common.coroutines

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.SelectBuilder

open class PipelineBuilder<I, O>(
  actorScope: ActorScope<I>,
  private val outputChannel: Channel<O>
) : ActorScope<I> by actorScope {
  private lateinit var router: Job

  fun route(f: SelectBuilder<in Unit>.() -> Unit) {
    router = selector(f)
  }

  /**
   * The value is built only when send runs, and send suspends while the output channel cannot
   * accept it.
   */
  suspend fun send(o: () -> O) {
    outputChannel.send(o())
  }
}
