/*
 * Animates the search screen between its content, article and user modes from a (from, to) pair of
 * search types. Leaving content hides the category selector, animates the input container with
 * true and switches the content container. Going back to content reverses those three steps, using
 * false. Moving between articles and users only switches the content container, since both modes
 * already share the hidden selector and the shown input. A pair with a null side or with two equal
 * types produces no animation.
 */
package ui.homeUI

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.konektr.android.R
import common.NestedScope
import core.SearchType

internal class SearchTypeChangeBinder(
    private val search: View
) : (NestedScope, Pair<SearchType?, SearchType?>) -> Unit {
    override fun invoke(
        bind: NestedScope,
        p2: Pair<SearchType?, SearchType?>
    ) {
        val (from, to) = p2
        when {
            // A pair with both sides null is taken as the starting state, so CONTENT is published
            // as the first type. Because from is null, the block below animates nothing on this
            // call.
            from == null && to == null -> currentSearchType.onNext(SearchType.CONTENT)
        }
        when (from) {
            SearchType.CONTENT -> {
                when (to) {
                    // The selector is hidden before the input and content animations, in the same
                    // order as in the users case.
                    SearchType.ARTICLES -> {
                        search.animateCategorySelectorHide()
                        search.findViewById<ConstraintLayout>(R.id.search_input_container)
                            .animateInput(true)
                        search.findViewById<ConstraintLayout>(R.id.search_content_container)
                            .animateContent(SearchType.ARTICLES)

                    }
                    SearchType.USERS -> {
                        search.animateCategorySelectorHide()
                        search.findViewById<ConstraintLayout>(R.id.search_input_container)
                            .animateInput(true)
                        search.findViewById<ConstraintLayout>(R.id.search_content_container)
                            .animateContent(SearchType.USERS)

                    }
                    else -> {

                    }
                }

            }
            SearchType.ARTICLES -> {
                when (to) {
                    SearchType.CONTENT -> {
                        search.animateCategorySelectorShow()
                        search.findViewById<ConstraintLayout>(R.id.search_input_container)
                            .animateInput(false)
                        search.findViewById<ConstraintLayout>(R.id.search_content_container)
                            .animateContent(SearchType.CONTENT)
                    }
                    // The selector and input stay as they were left when content mode was exited.
                    SearchType.USERS -> {
                        search.findViewById<ConstraintLayout>(R.id.search_content_container)
                            .animateContent(SearchType.USERS)
                    }
                    else -> {

                    }
                }
            }
            SearchType.USERS -> {
                when (to) {
                    SearchType.CONTENT -> {
                        search.animateCategorySelectorShow()
                        search.findViewById<ConstraintLayout>(R.id.search_input_container)
                            .animateInput(false)
                        search.findViewById<ConstraintLayout>(R.id.search_content_container)
                            .animateContent(SearchType.CONTENT)
                    }
                    // This mirrors the articles-to-users case, going the other way.
                    SearchType.ARTICLES -> {
                        search.findViewById<ConstraintLayout>(R.id.search_content_container)
                            .animateContent(SearchType.ARTICLES)
                    }
                    else -> {
                    }
                }
            }
            else -> {

            }
        }


    }
}
