/*
 * Writes the call state, and then the whole direction pair with its session and direction, to the
 * debug log under one tag.
 */
package ui.callUI

import android.util.Log

import call.CallDirection
import call.CallState

import common.NestedScope

import core.Session

internal object DirectionLogger : (NestedScope, Pair<Pair<CallState, Session>, CallDirection>) -> Unit {
    override fun invoke(nestedScope: NestedScope, direction: Pair<Pair<CallState, Session>, CallDirection>) {
        Log.d("CALLDIRECTION", direction.first.first.toString())
        Log.d("CALLDIRECTION", direction.toString())
    }
}
