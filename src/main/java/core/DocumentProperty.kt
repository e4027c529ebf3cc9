/*
 * Property reference for AppState.document, returned unchanged by get from the cast receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object DocumentProperty :
    PropertyReference1Impl(AppState::class.java, "document", "getDocument()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).document
}
