/*
 * Handles the side effects of the discover article state. Each call reinstalls a scale-in bind
 * animation on the recycler's adapter and then acts on the state. A value may start user-state
 * subscriptions and reports a failed refresh, loading empties the list, and failure shows a single
 * error item. The error item is built from the category set that the Ref holds when the failure
 * arrives.
 */
package ui.homeUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.DataLoadMore
import common.NestedScope
import common.RecyclerListView
import common.State
import common.Update
import common.extensions.getRecyclerAdapter
import common.extensions.onFinish
import common.extensions.snack
import common.extensions.string
import core.ApiError
import core.ArticleItem
import core.Session
import core.state
import kotlin.jvm.internal.Ref

public class DiscoverListBinder(private val discoverView: View, private val categoriesSelected: Ref.ObjectRef<Set<Int>>) : Function2<NestedScope, Triple<Session, State<ApiError, DataLoadMore<List<ArticleItem>>>, State<ApiError, DataBundle<Int>>>, Unit> {
    override fun invoke(scope: NestedScope, info: Triple<Session, State<ApiError, DataLoadMore<List<ArticleItem>>>, State<ApiError, DataBundle<Int>>>) {
        val session = info.first
        val articles = info.second
        (discoverView.findViewById<RecyclerListView>(R.id.discover_recycler)).getRecyclerAdapter().setOnBindAnimation({ _, _, itemView ->
            itemView.scaleX = 0.85f
            itemView.scaleY = 0.85f
            if (itemView.visibility == View.VISIBLE || itemView.alpha < 86f)
                itemView.animate().setDuration(300)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .onFinish {
                            itemView.scaleX = 1f
                            itemView.scaleY = 1f
                        }.start()
        })
        when(articles){
            is State.Value -> {
                // Only the first article's availabilityState is checked. If it is null, every
                // article's publisher id is subscribed; for example, three articles give three ids
                // even when the later ones already have a state.
                val ids = articles.value.dataBundle.data.map { it.availabilityState }
                // An empty article list makes ids[0] throw IndexOutOfBoundsException, which is
                // caught, so nothing is subscribed.
                try{
                    if(ids[0] == null)
                        discoverView.state.userStateService.subscribeToUserStates(articles.value.dataBundle.data.map { it.publisher.id.id })
                }catch (e: IndexOutOfBoundsException){}
                // A failed refresh only shows a snackbar. This branch does not call show, so the
                // rows already on screen stay.
                if (articles.value.dataBundle.refresh is Update.Failure) {
                    (discoverView.findViewById<RecyclerListView>(R.id.discover_recycler)).snack(discoverView.string(R.string.failed_to_refresh_data))
                }
            }
            is State.Loading ->{
                (discoverView.findViewById<RecyclerListView>(R.id.discover_recycler)).show(emptyList())
            }
            is State.Failure -> {
                (discoverView.findViewById<RecyclerListView>(R.id.discover_recycler)).show(listOf(showDiscoverErrorItem(categoriesSelected.element)))
            }
            else -> {}
        }
    }
}
