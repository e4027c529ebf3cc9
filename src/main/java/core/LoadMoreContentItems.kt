/*
 * Requests the next 20 content items for the category ids and gender in m, from the current
 * offset, reported as ContentItemListMoreLoaded.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response

class LoadMoreContentItems(private val http: (Http) -> Either<HttpError, Response>, private val m: SearchMsg, private val token: Token) : (DataLoadMore<List<ContentSearchItem>>) -> IO<Msg> {
    override fun invoke(it: DataLoadMore<List<ContentSearchItem>>): IO<Msg> {
        // After the cast, m is smart-cast, so m.gender reads the LoadMoreContentItemList field.
        return getSearchContent(http, (m as SearchMsg.LoadMoreContentItemList).categoryIds, it.offset, 20, token, m.gender, SearchMsg::ContentItemListMoreLoaded)
    }
}
