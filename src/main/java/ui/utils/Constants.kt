/*
 * Holds string constants as compile-time values so other UI code can share the same keys.
 */
package ui.utils

object Constants {
    const val ARTICLE_ID = "articleId"
    const val REDEEMS = "redeems"
    const val PRESENTER_ID = "presenterId"
    const val FILTER = "filter"
    const val AMBASADOR_ID = "ambasadorId"
    const val AFFILIATE = "Affiliate"
    const val REF_USER_ID = "ref"
}
