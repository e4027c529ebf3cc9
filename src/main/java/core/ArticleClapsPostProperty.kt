/*
 * Gives AppState.articleClapsPost as a one-receiver property reference. Its get does only a cast
 * and a field read.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ArticleClapsPostProperty :
    PropertyReference1Impl(AppState::class.java, "articleClapsPost", "getArticleClapsPost()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).articleClapsPost
}
