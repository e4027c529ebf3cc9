/*
 * Property reference for AppState.articleReportPost, whose get casts the receiver and returns that
 * field as is.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ArticleReportProperty :
    PropertyReference1Impl(AppState::class.java, "articleReportPost", "getArticleReportPost()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).articleReportPost
}
