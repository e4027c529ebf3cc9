/*
 * Property reference resolving to AppState.articleEdition. The receiver must be an AppState or the
 * cast throws.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ArticleEditionProperty :
    PropertyReference1Impl(AppState::class.java, "articleEdition", "getArticleEdition()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).articleEdition
}
