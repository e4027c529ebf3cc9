/*
 * Subscribes the user state service to updates for a single user, wrapping that user's raw id in a
 * one-element list.
 */
package ui.articlesUI

import android.view.View
import common.NestedScope
import core.UserId
import core.state

class ArticleDetailSubscribeUserStates(
    private val articleDetailView: View
) : (NestedScope, UserId) -> Unit {

    override fun invoke(scope: NestedScope, id: UserId) {
        articleDetailView.state.userStateService.run {
            subscribeToUserStates(listOf(id.id))
        }
    }
}
