/*
 * Property reference to AppState.allArticlesListStates, a State-typed getter per its signature,
 * returned unchanged from the cast receiver.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object AllArticlesListStatesProperty :
    PropertyReference1Impl(AppState::class.java, "allArticlesListStates", "getAllArticlesListStates()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).allArticlesListStates
}
