/*
 * Wraps AppState.articleCategories as a property reference described by its field name and getter
 * signature.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object ArticleCategoriesProperty :
    PropertyReference1Impl(AppState::class.java, "articleCategories", "getArticleCategories()Lcommon/State;", 0) {

    override fun get(receiver: Any?): Any? =
        (receiver as AppState).articleCategories
}
