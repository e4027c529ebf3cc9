/*
 * Builds a Tinder StateMachine that starts in State.New and declares six states with empty bodies.
 * A listener inspects the side effect of each valid transition, and x() feeds Event.hab into the
 * machine.
 */
package peer

import com.tinder.StateMachine

class PeerConnectionStateMachine {
    val deviceStateMachine = StateMachine.create<State, Event, PeerSideEffect> {
         initialState(State.New)

         state<State.New> {
         }
        state<State.Connecting> {
        }

        state<State.Connected> {
        }

        state<State.Disconnected> {
        }
        state<State.Failed> {
        }
        state<State.Closed> {
        }

        onTransition {
            // Only Valid transitions carry a side effect.
            if (it is StateMachine.Transition.Valid) {
                val sideEffect = it.sideEffect
            }
        }

    }

    fun x() {
        deviceStateMachine.transition(Event.hab)
    }
}
