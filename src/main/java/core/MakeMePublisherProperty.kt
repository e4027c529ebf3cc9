/*
 * Property reference for AppState.makeMePublisher, read by get after the receiver is cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object MakeMePublisherProperty :
    PropertyReference1Impl(AppState::class.java, "makeMePublisher", "getMakeMePublisher()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).makeMePublisher
}
