/*
 * Wraps AppState.articleSearchList in a property reference so it can be read from any given
 * AppState instance.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ArticleSearchListProperty :
    PropertyReference1Impl(AppState::class.java, "articleSearchList", "getArticleSearchList()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).articleSearchList
}
