package common.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.SelectBuilder
import kotlinx.coroutines.selects.select

/**
 * Inputs sent in come out, handled, on the receiving side.
 */
interface Pipeline<I, O> : SendChannel<I>, ReceiveChannel<O>

/**
 * Sets up the data flow such that inputs to the returned [Pipeline] instance are handled by [init],
 * which runs in an actor that can publish to the pipeline's output channel.
 */
fun <I, O> CoroutineScope.pipeline(init: suspend PipelineBuilder<I, O>.() -> Unit) : Pipeline<I, O> {

    lateinit var pipelineBuilder: PipelineBuilder<I, O>

    // Unbounded, so publishing from the actor never suspends waiting for a reader.
    val outputChannel = Channel<O>(Channel.UNLIMITED)

    // init runs once, when the actor starts; to handle more than the first input it must keep
    // receiving itself. When init returns, the actor ends.
    val inputChannel = actor<I>(context = coroutineContext, capacity = Channel.UNLIMITED,
            onCompletion = { outputChannel.close() }) {
        pipelineBuilder = PipelineBuilder(this, outputChannel)
        init(pipelineBuilder)
    }

    // Sends go to the actor's input; receives come from outputChannel.
    return object : Pipeline<I, O>, SendChannel<I> by inputChannel, ReceiveChannel<O> by outputChannel {}

}

/**
 * Sets up the data flow such that [I]nputs to the returned [Pipeline] instance are handled by [init],
 * whose builder holds a state starting at [initialState].
 */
fun <I, O> CoroutineScope.statefulPipeline(
        initialState: O,
        init: suspend StatefulPipelineBuilder<I, O>.() -> Unit
) : Pipeline<I, O> {

    lateinit var statefulPipelineBuilder: StatefulPipelineBuilder<I, O>

    val outputChannel = Channel<O>(Channel.UNLIMITED)

    val inputChannel = actor<I>(context = coroutineContext, capacity = Channel.UNLIMITED,
            onCompletion = { outputChannel.close() }) {
        statefulPipelineBuilder = StatefulPipelineBuilder(this, initialState, outputChannel)
        init(statefulPipelineBuilder)
    }

    return object : Pipeline<I, O>, SendChannel<I> by inputChannel, ReceiveChannel<O> by outputChannel {}

}

/**
 * Repeatedly runs a select with [builder] while the launched coroutine is active.
 */
fun CoroutineScope.selector(builder: SelectBuilder<Unit>.() -> Unit): Job = launch(coroutineContext) {
    // Each pass waits for one clause to fire; the loop stops only on cancellation.
    while(isActive)
        select(builder)
}
