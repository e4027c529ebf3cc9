/*
 * Identity check for category entries: Pair(ArticleCategory, Boolean) values match by category id
 * alone, so a flipped selection flag keeps the same item.
 */
package ui.homeUI

import core.ArticleCategory

internal object CategoryItemSameCategory : Function2<Any?, Any?, Boolean> {
    override fun invoke(old: Any?, new: Any?): Boolean {
        val oldPair = old as Pair<ArticleCategory, Boolean>
        val newPair = new as Pair<ArticleCategory, Boolean>
        return oldPair.first.id == newPair.first.id
    }
}
