/*
 * Passes a room and the integer data of its reservation response to the reserveRoom extension on
 * the article detail view.
 */
package ui.articlesUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.RoomItem
import ui.homeUI.reserveRoom

class ArticleDetailReserveRoomBinder(private val articleDetailView: View) :
    Function2<NestedScope, Pair<RoomItem, DataBundle<Int>>, Unit> {

    override fun invoke(scope: NestedScope, reservation: Pair<RoomItem, DataBundle<Int>>) {

        val (room, response) = reservation

        articleDetailView.reserveRoom(room, response.data)

    }
}
