/*
 * Passes the user of a Basic, Premium or Publisher session to showWarningTC; any other session
 * finishes the screen.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import common.extensions.finish
import core.Session

class SessionWarningBinder(private val view: View) : (NestedScope, Session) -> Unit {
    override fun invoke(scope: NestedScope, session: Session) {
        // Without a user on the session the screen is closed.
        when (session) {
            is Session.Basic -> session.user
            is Session.Premium -> session.user
            is Session.Publisher -> session.user
            else -> null
        }?.run {
            // The ?: fallback runs whenever the whole expression is null, so a null result from
            // showWarningTC also finishes.
            view.showWarningTC(this)
        } ?: view.finish()
    }
}
