/*
 * Property reference for AppState.articleCreation, whose get returns that field of whatever
 * AppState it is handed.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ArticleCreationProperty :
    PropertyReference1Impl(AppState::class.java, "articleCreation", "getArticleCreation()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).articleCreation
}
