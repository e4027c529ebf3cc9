/*
 * Declares the search messages as a sealed subtype of Msg, so a when over SearchMsg can be
 * exhaustive. Each request carrying category ids, gender or a query pairs with a result whose
 * Either holds an error or the items, separately for a first load and a load-more.
 */
package core

import common.Either

sealed class SearchMsg : Msg() {

    data class UpdateSelectedCategoryIds(val categoryId: Int): SearchMsg()

    data class ContentCategoriesSaved(val result: Either<Exception, Unit>): SearchMsg()

    /**
     * Gender falls back to ALL when the sender omits it, here and in LoadMoreContentItemList.
     */
    data class LoadContentItemList(val categoryIds: Set<Int>, val gender: Gender = Gender.ALL): SearchMsg()
    data class ContentItemListLoaded(val result: Either<ApiError, List<ContentSearchItem>>): SearchMsg()

    data class LoadMoreContentItemList(val categoryIds: Set<Int>, val gender: Gender = Gender.ALL): SearchMsg()
    data class ContentItemListMoreLoaded(val result: Either<ApiError, List<ContentSearchItem>>): SearchMsg()

    data class LoadArticles(val query: String): SearchMsg()
    data class ArticlesLoaded(val result: Either<ApiError, List<ArticelSearchItem>>): SearchMsg()
    data class LoadMoreArticles(val query: String): SearchMsg()
    data class MoreArticlesLoaded(val result: Either<ApiError, List<ArticelSearchItem>>): SearchMsg()

    data class LoadUsers(val query: String): SearchMsg()
    data class UsersLoaded(val result: Either<ApiError, List<UserSearchItem>>): SearchMsg()
    data class LoadMoreUsers(val query: String): SearchMsg()
    data class MoreUsersLoaded(val result: Either<ApiError, List<UserSearchItem>>): SearchMsg()

}
