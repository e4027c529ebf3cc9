/*
 * Fetches the next 30 active rooms from the current offset, reusing the filter kept in the loaded
 * room data, and reports them as MoreRoomsLoaded.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response

class UpdateRoomsMoreLoader(private val http: (Http) -> Either<HttpError, Response>, private val token: Token) : (DataLoadMore<RoomListWrapper>) -> IO<Msg> {
    override fun invoke(it: DataLoadMore<RoomListWrapper>): IO<Msg> =
        getActiveRooms(http, it.offset, 30, token, it.dataBundle.data.filter, RoomsMsg::MoreRoomsLoaded)
}
