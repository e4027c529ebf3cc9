/*
 * Change check for category entries: it returns true when the two Pairs' selection flags differ,
 * and null otherwise.
 */
package ui.homeUI

import core.ArticleCategory

internal object CategoryItemSelectionChanged : Function2<Any?, Any?, Boolean?> {
    override fun invoke(old: Any?, new: Any?): Boolean? {
        val oldPair = old as Pair<ArticleCategory, Boolean>
        val newPair = new as Pair<ArticleCategory, Boolean>
        return if (oldPair.second != newPair.second) true else null
    }
}
