/*
 * Reads AppState.blockPublisher via a property reference. Passing anything but an AppState throws
 * ClassCastException.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object BlockPublisherProperty :
    PropertyReference1Impl(AppState::class.java, "blockPublisher", "getBlockPublisher()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).blockPublisher
}
