/*
 * Reads articleDeletion off a receiver cast to AppState, packaged as a property reference that
 * takes the state as an argument.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ArticleDeletionProperty :
    PropertyReference1Impl(AppState::class.java, "articleDeletion", "getArticleDeletion()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).articleDeletion
}
