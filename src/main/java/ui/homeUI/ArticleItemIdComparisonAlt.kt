/*
 * Item-identity predicate: true only when both entries are ArticleItem with equal articleId.id,
 * otherwise false.
 */
package ui.homeUI

import core.ArticleItem

internal object ArticleItemIdComparisonAlt : Function2<Any?, Any?, Boolean> {
    override fun invoke(old: Any?, new: Any?): Boolean = old is ArticleItem && new is ArticleItem && old.articleId.id == new.articleId.id
}
