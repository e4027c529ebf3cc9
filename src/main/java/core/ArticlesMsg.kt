/*
 * Defines the closed set of article-related messages as subclasses of Msg. Most are paired: a
 * request message (load, refresh, load more, buy, delete, report, give claps) and a result message
 * that carries an Either of ApiError or the returned value. A few messages have no result
 * counterpart: UpdateArticleState, SelectFilterCategoryIds, UpdateSelectedGender and
 * UpdateArticleWithClaps.
 */
package core

import common.Either
import signaling.SignalingMessageIn

/**
 * Because the class is sealed, a `when` over ArticlesMsg can be exhaustive without an else branch,
 * so adding a subclass makes such matches fail to compile until they handle it.
 */
sealed class ArticlesMsg : Msg() {
    /**
     * If no gender is passed, the request uses Gender.ALL.
     */
    data class LoadAllArticlesList(val categoryIds: Set<Int>, val gender: Gender = Gender.ALL) :
        ArticlesMsg()

    data class AllArticlesListLoaded(val result: Either<ApiError, List<ArticleItem>>) :
        ArticlesMsg()

    data class UpdateArticleState(val stateMessage: SignalingMessageIn.UsersStatesUpdate) :
        ArticlesMsg()

    /**
     * Requests with no parameters are objects, so each is a single shared instance.
     */
    object LoadAllUserArticlesList : ArticlesMsg()
    data class AllUserArticlesListLoaded(val result: Either<ApiError, List<ArticleItem>>) :
        ArticlesMsg()

    object LoadMoreUserArticlesList : ArticlesMsg()
    data class MoreUserArticlesListLoaded(val result: Either<ApiError, List<ArticleItem>>) :
        ArticlesMsg()

    object RefreshUserArticlesList : ArticlesMsg()
    data class UserArticlesListRefreshed(val result: Either<ApiError, List<ArticleItem>>) :
        ArticlesMsg()

    object RefreshAllArticlesList : ArticlesMsg()
    data class AllArticlesListRefreshed(val result: Either<ApiError, List<ArticleItem>>) :
        ArticlesMsg()

    object LoadMoreAllArticlesList : ArticlesMsg()
    data class AllArticlesListMoreLoaded(val result: Either<ApiError, List<ArticleItem>>) :
        ArticlesMsg()

    object LoadOngoingMeetups : ArticlesMsg()
    data class OnGoingMeetupsLoaded(val result: Either<ApiError, List<Meetup>>) : ArticlesMsg()
    data class SelectFilterCategoryIds(val categoryId: Int) : ArticlesMsg()
    data class UpdateSelectedGender(val selectedGender: Gender) : ArticlesMsg()
    data class LoadArticleDetail(val articleId: ArticleId) : ArticlesMsg()
    /**
     * The articleId is kept next to the result because the Left branch holds only an ApiError and
     * would otherwise not say which article failed.
     */
    data class ArticleDetailLoaded(
        val articleId: ArticleId,
        val result: Either<ApiError, ArticleDetail>
    ) : ArticlesMsg()

    data class BuyArticleVideo(val article: ArticleDetail) : ArticlesMsg()
    /**
     * The article from before the purchase travels with the result, so it is still available when
     * the result is an error.
     */
    data class ArticleVideoBought(
        val article: ArticleDetail,
        val result: Either<ApiError, ArticleDetail>
    ) : ArticlesMsg()

    data class BuyArticleContent(val article: ArticleDetail) : ArticlesMsg()
    data class ArticleContentBought(
        val article: ArticleDetail,
        val result: Either<ApiError, ArticleDetail>
    ) : ArticlesMsg()

    object LoadArticleCategories : ArticlesMsg()
    data class ArticleCategoriesLoaded(val result: Either<ApiError, List<ArticleCategory>>) :
        ArticlesMsg()

    data class GiveClaps(val article: ArticleDetail, val clapsCount: Int) : ArticlesMsg()
    /**
     * clapsCount is copied from GiveClaps so the handler knows the amount even when the result is
     * an error.
     */
    data class ClapsGiven(
        val article: ArticleDetail,
        val clapsCount: Int,
        val result: Either<ApiError, GiveClapsResponse>
    ) : ArticlesMsg()

    data class DeleteArticle(val articleId: ArticleId) : ArticlesMsg()
    data class ArticleDeleted(val result: Either<ApiError, ArticleId>) : ArticlesMsg()
    data class ReportArticle(val articleId: ArticleId) : ArticlesMsg()
    /**
     * A successful report carries only Unit.
     */
    data class ReportResult(val message: Either<ApiError, Unit>) : ArticlesMsg()
    object LoadPremiumTariff : ArticlesMsg()
    data class PremiumTariffLoaded(val result: Either<ApiError, Double>) : ArticlesMsg()
    data class UpdateArticleWithClaps(val article: ArticleDetail, val clapsCount: Int) : ArticlesMsg()
}
