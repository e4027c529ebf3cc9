/*
 * Reduces each ArticlesMsg to a new AppState and the IO to run next. A request message runs inside
 * withToken, starts a load on its AppState field through loadData, refreshData, loadMore, load or
 * cleanLoad, and returns the changed state with the IO from ArticlesRequests. A result message
 * stores m.result with the matching finished call; most return noIo. articleDetails is a map keyed
 * by ArticleId, and a missing entry starts from State.Null. LoadAllArticlesList uses the filters
 * carried in the message, while the refresh uses selectedContentCategoryIds and
 * selectedContentGender from the state. Deletion and reporting use cleanLoad.
 */
package core

import common.extensions.preferenceIntSetPut
import common.extensions.preferenceStringPut
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.cleanLoad
import common.cleanLoadFinished
import common.either
import common.io
import common.ios
import common.load
import common.loadData
import common.loadDataFinished
import common.loadFinished
import common.loadMore
import common.loadMoreFinished
import common.map
import common.noIo
import common.refreshData
import common.refreshFinished
import okhttp3.Response

/**
 * Requests set their field Loading and answer with their result message, which stores the outcome
 * (lists of ARTICLES_LIMIT items a page, one detail state per article). A bought video or premium
 * content and given claps reload the article. The feed filters are kept in the storage App reads
 * them from at start.
 */
fun AppState.updateArticles(
    http: (Http) -> Either<HttpError, Response>,
    m: ArticlesMsg,
    app: App
): Pair<AppState, IO<Msg>> = when (m) {
    is ArticlesMsg.LoadAllArticlesList -> withToken { token ->
        allArticlesList.loadData({ true }, getArticlesList(http, 0, ARTICLES_LIMIT, token, m.categoryIds, m.gender, ArticlesMsg::AllArticlesListLoaded))
            .let { (s, io) -> copy(allArticlesList = s) to io }
    }
    is ArticlesMsg.AllArticlesListLoaded ->
        copy(allArticlesList = allArticlesList.loadDataFinished(m.result, FullArticlesPageCheck, ArticlesCount)) to noIo
    is ArticlesMsg.RefreshAllArticlesList -> withToken { token ->
        allArticlesList.refreshData(getArticlesList(http, 0, ARTICLES_LIMIT, token, selectedContentCategoryIds, selectedContentGender, ArticlesMsg::AllArticlesListRefreshed))
            .let { (s, io) -> copy(allArticlesList = s) to io }
    }
    is ArticlesMsg.AllArticlesListRefreshed ->
        copy(allArticlesList = allArticlesList.refreshFinished(FullArticlesPageCheck, ArticlesCount, m.result)) to noIo
    is ArticlesMsg.LoadMoreAllArticlesList -> withToken { token ->
        allArticlesList.loadMore(ArticlesListMoreLoader(http, token, this)).let { (s, io) -> copy(allArticlesList = s) to io }
    }
    is ArticlesMsg.AllArticlesListMoreLoaded ->
        copy(allArticlesList = allArticlesList.loadMoreFinished(m.result, FullArticlesPageCheck, ArticlesCount, AppendArticles)) to noIo
    is ArticlesMsg.UpdateArticleState -> {
        // The feed as loaded, each article carrying its publisher's state when this update names it.
        val states = m.stateMessage.getUserStatePairs()
        // Writes to allArticlesListStates and not to allArticlesList. Because it is rebuilt from
        // the loaded feed on every update, a state from an earlier update is kept only if this
        // message names the publisher again. For example, if states holds "u1" paired with BUSY,
        // an article by u1 gets BUSY, while an article by u2 keeps the availabilityState it was
        // loaded with.
        copy(allArticlesListStates = allArticlesList.map { list ->
            list.copy(dataBundle = list.dataBundle.copy(data = list.dataBundle.data.map { article ->
                states[article.publisher.id.id]?.let { article.copy(availabilityState = it.second) } ?: article
            }))
        }) to noIo
    }

    is ArticlesMsg.LoadAllUserArticlesList -> withToken { token ->
        userArticlesList.loadData({ true }, getUserArticlesList(http, 0, ARTICLES_LIMIT, token, ArticlesMsg::AllUserArticlesListLoaded))
            .let { (s, io) -> copy(userArticlesList = s) to io }
    }
    is ArticlesMsg.AllUserArticlesListLoaded ->
        copy(userArticlesList = userArticlesList.loadDataFinished(m.result, FullUserArticlesPageCheck, UserArticlesCount)) to noIo
    is ArticlesMsg.RefreshUserArticlesList -> withToken { token ->
        userArticlesList.refreshData(getUserArticlesList(http, 0, ARTICLES_LIMIT, token, ArticlesMsg::UserArticlesListRefreshed))
            .let { (s, io) -> copy(userArticlesList = s) to io }
    }
    is ArticlesMsg.UserArticlesListRefreshed ->
        copy(userArticlesList = userArticlesList.refreshFinished(FullUserArticlesPageCheck, UserArticlesCount, m.result)) to noIo
    is ArticlesMsg.LoadMoreUserArticlesList -> withToken { token ->
        userArticlesList.loadMore { getUserArticlesList(http, it.offset, ARTICLES_LIMIT, token, ArticlesMsg::MoreUserArticlesListLoaded) }
            .let { (s, io) -> copy(userArticlesList = s) to io }
    }
    is ArticlesMsg.MoreUserArticlesListLoaded ->
        copy(userArticlesList = userArticlesList.loadMoreFinished(m.result, FullUserArticlesPageCheck, UserArticlesCount, AppendArticles)) to noIo

    is ArticlesMsg.LoadOngoingMeetups -> withToken { token ->
        onGoingMeetups.load({ true }, getOngoingMeetups(http, token, ArticlesMsg::OnGoingMeetupsLoaded))
            .let { (s, io) -> copy(onGoingMeetups = s) to io }
    }
    is ArticlesMsg.OnGoingMeetupsLoaded -> copy(onGoingMeetups = onGoingMeetups.loadFinished(m.result)) to noIo

    // A category id is toggled in or out of the filter; the outcome of storing it is reported to
    // SearchMsg, which keeps the same filter.
    is ArticlesMsg.SelectFilterCategoryIds -> {
        // Toggles one id. With the selection {1, 4}, categoryId 4 gives {1} and categoryId 2 gives
        // {1, 2, 4}. The feed is not reloaded here; the next RefreshAllArticlesList reads the new
        // set from the state.
        val ids = if (m.categoryId in selectedContentCategoryIds) selectedContentCategoryIds - m.categoryId
        else selectedContentCategoryIds + m.categoryId
        // The state takes the new ids at once, before the write to preferences runs. either turns
        // a failing write into an error inside ContentCategoriesSaved, and the in-memory selection
        // stays changed in that case. The gender branch stores the enum's name under
        // SELECTED_GENDER in the same way.
        copy(selectedContentCategoryIds = ids) to io { SearchMsg.ContentCategoriesSaved(either { app.preferenceIntSetPut(CONTENT_CATEGORY_IDS, ids) }) }
    }
    is ArticlesMsg.UpdateSelectedGender -> copy(selectedContentGender = m.selectedGender) to
        io { SearchMsg.ContentCategoriesSaved(either { app.preferenceStringPut(SELECTED_GENDER, m.selectedGender.name) }) }

    is ArticlesMsg.LoadArticleDetail -> withToken { token ->
        (articleDetails[m.articleId] ?: State.Null).load({ true }, getArticleDetail(http, m.articleId, token, ArticleDetailLoadedMapper(m)))
            .let { (s, io) -> copy(articleDetails = articleDetails + (m.articleId to s)) to io }
    }
    is ArticlesMsg.ArticleDetailLoaded -> copy(
        articleDetails = articleDetails + (m.articleId to (articleDetails[m.articleId] ?: State.Null).loadFinished(m.result))
    ) to noIo
    // A purchase runs as an update of the article's detail, which then holds the bought article
    // until it is reloaded.
    is ArticlesMsg.BuyArticleVideo -> withToken { token ->
        (articleDetails[m.article.articleId] ?: State.Null).load({ true }, buyArticleVideo(http, m.article, token, ArticleVideoBoughtMapper(m)))
            .let { (s, io) -> copy(articleDetails = articleDetails + (m.article.articleId to s)) to io }
    }
    is ArticlesMsg.ArticleVideoBought -> copy(
        articleDetails = articleDetails + (m.article.articleId to (articleDetails[m.article.articleId] ?: State.Null).loadFinished(m.result))
    ) to if (m.result is Either.Value) io(LoadDetailAfterVideoBought(m)) else noIo
    is ArticlesMsg.BuyArticleContent -> withToken { token ->
        (articleDetails[m.article.articleId] ?: State.Null).load({ true }, buyArticleContent(http, m.article, token, ArticleVideoBoughtContentMapper(m)))
            .let { (s, io) -> copy(articleDetails = articleDetails + (m.article.articleId to s)) to io }
    }
    is ArticlesMsg.ArticleContentBought -> copy(
        articleDetails = articleDetails + (m.article.articleId to (articleDetails[m.article.articleId] ?: State.Null).loadFinished(m.result))
    ) to if (m.result is Either.Value) io(LoadDetailAfterContentBought(m)) else noIo

    is ArticlesMsg.LoadArticleCategories -> withToken { token ->
        articleCategories.load({ true }, getArticleCategories(http, token, ArticlesMsg::ArticleCategoriesLoaded))
            .let { (s, io) -> copy(articleCategories = s) to io }
    }
    is ArticlesMsg.ArticleCategoriesLoaded -> copy(articleCategories = articleCategories.loadFinished(m.result)) to noIo

    is ArticlesMsg.GiveClaps -> withToken { token ->
        articleClapsPost.load({ true }, giveClaps(http, m.article.articleId, m.clapsCount, token, ClapsGivenMapper(m)))
            .let { (s, io) -> copy(articleClapsPost = s) to io }
    }
    is ArticlesMsg.ClapsGiven -> copy(articleClapsPost = articleClapsPost.loadFinished(m.result)) to
        if (m.result is Either.Value) ios { listOf(ClapsGivenUpdateMsg(m)()) + ClapsGivenReloadMessages(m)() } else noIo
    is ArticlesMsg.UpdateArticleWithClaps -> copy(articleDetails = articleDetails + (m.article.articleId to
        (articleDetails[m.article.articleId] ?: State.Null).map { it.copy(data = it.data.copy(clapsCount = it.data.clapsCount + m.clapsCount)) })
    ) to noIo

    is ArticlesMsg.DeleteArticle -> withToken { token ->
        articleDeletion.cleanLoad(deleteArticle(http, m.articleId, token, ArticlesMsg::ArticleDeleted))
            .let { (s, io) -> copy(articleDeletion = s) to io }
    }
    is ArticlesMsg.ArticleDeleted -> copy(articleDeletion = cleanLoadFinished(m.result)) to noIo

    is ArticlesMsg.ReportArticle -> withToken { token ->
        articleReportPost.cleanLoad(reportArticle(http, m.articleId, token, ReportResultMapper))
            .let { (s, io) -> copy(articleReportPost = s) to io }
    }
    is ArticlesMsg.ReportResult -> copy(articleReportPost = cleanLoadFinished(m.message)) to noIo

    is ArticlesMsg.LoadPremiumTariff -> withToken { token ->
        premiumContentTariff.load({ true }, getPremiumTariff(http, token, ArticlesMsg::PremiumTariffLoaded))
            .let { (s, io) -> copy(premiumContentTariff = s) to io }
    }
    is ArticlesMsg.PremiumTariffLoaded -> copy(premiumContentTariff = premiumContentTariff.loadFinished(m.result)) to noIo
}
