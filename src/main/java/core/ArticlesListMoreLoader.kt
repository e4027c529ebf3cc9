/*
 * Fetches the next page of all articles when more are requested. The offset comes from the
 * DataLoadMore value and the page size from ARTICLES_LIMIT. The filter is the category ids
 * selected in the AppState held here, together with Gender.ALL. The outcome is wrapped in
 * AllArticlesListMoreLoaded.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO

import okhttp3.Response

internal class ArticlesListMoreLoader(private val http: Function1<Http, Either<HttpError, Response>>,
                                     private val token: Token,private val state:AppState) :
    (DataLoadMore<List<ArticleItem>>) -> IO<Msg> {
    override fun invoke(p1: DataLoadMore<List<ArticleItem>>): IO<Msg> {
        // p1.offset is passed as is, so the caller's DataLoadMore decides which page is fetched.
        return getArticlesList(
            http, p1.offset, ARTICLES_LIMIT, token,
            state.selectedContentCategoryIds,Gender.ALL
        ){ArticlesMsg.AllArticlesListMoreLoaded(it)}
    }
}
