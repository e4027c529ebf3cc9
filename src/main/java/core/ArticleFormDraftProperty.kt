/*
 * Exposes AppState.articleFormDraft as a property reference. Its getter signature types it as
 * ArticleFormDraft rather than State.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ArticleFormDraftProperty :
    PropertyReference1Impl(AppState::class.java, "articleFormDraft", "getArticleFormDraft()Lcore/ArticleFormDraft;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).articleFormDraft
}
