/*
 * Reads allArticlesList from an AppState receiver through a property reference. Any other receiver
 * type fails the cast.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object AllArticlesListProperty :
    PropertyReference1Impl(AppState::class.java, "allArticlesList", "getAllArticlesList()Lcommon/State;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).allArticlesList
}
