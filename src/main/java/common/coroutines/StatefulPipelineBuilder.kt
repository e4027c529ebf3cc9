package common.coroutines

import kotlinx.coroutines.channels.ActorScope
import kotlinx.coroutines.channels.Channel

/**
 * A [PipelineBuilder] that also holds a mutable [state].
 */
class StatefulPipelineBuilder<I, O> internal constructor(
    actorScope: ActorScope<I>,
    initialState: O,
    outputChannel: Channel<O>
) : PipelineBuilder<I, O>(actorScope, outputChannel) {
    /**
     * Has the outputs' type and starts at initialState when the actor starts.
     */
    var state : O = initialState
}
