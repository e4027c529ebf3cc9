package core

import common.DataLoadMore
import common.State
import common.Update
import common.isErrorCode
import common.valueOrNull

import harness.AppTest

import io.reactivex.Observable

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the article jobs rest on, run through App.send against the stand-in. */
class ArticlesRulesTest : AppTest() {
    private fun signInAs(email: String, password: String) {
        app.send(UserMsg.LoginUser(LoginData(email, password)))
        until { app.session.blockingFirst().tokenOrNull != null }
    }

    private fun <T> Observable<T>.now(): T = blockingFirst()

    /** Sends [msg] and waits until [selector] leaves Loading. */
    private fun <E, V> result(msg: Msg, selector: () -> Observable<State<E, V>>): State<E, V> {
        app.send(msg)
        until { selector().now().let { it !is State.Loading && it !is State.Null } }
        return selector().now()
    }

    private fun failsWith(code: Int, state: State<ApiError, *>) = assertTrue("$state", (state as State.Failure).value.isErrorCode(code))

    @Test
    fun ownArticlesPageByThirtyAndAppendTheRest() {
        val seed = backend.data.articles.first { it["articleId"].asString == "1" }
        repeat(30) { i -> backend.data.articles += seed.deepCopy().apply { addProperty("articleId", "${100 + i}"); addProperty("timestamp", "2026-10-%02dT00:00:00".format(i + 1)) } }
        signInAs("publisher@example.test", "publisher123")
        val first = result(ArticlesMsg.LoadAllUserArticlesList) { app.userArticlesList }.valueOrNull!!
        assertEquals(30, first.dataBundle.data.size)
        assertTrue(first.canLoadMore)
        app.send(ArticlesMsg.LoadMoreUserArticlesList)
        until { app.userArticlesList.now().valueOrNull!!.dataBundle.data.size == 32 }
        val all: DataLoadMore<List<ArticleItem>> = app.userArticlesList.now().valueOrNull!!
        assertFalse(all.canLoadMore)
        assertEquals(listOf("2", "1"), all.dataBundle.data.take(2).map { it.articleId.id })
    }

    @Test
    fun aLockedArticleReadsAsLockedAndItsAuthorGetsTheOriginals() {
        signInAs("basic2@example.test", "basic123")
        val locked = result(ArticlesMsg.LoadArticleDetail(ArticleId("2"))) { app.articleDetail(ArticleId("2")) }.valueOrNull!!.data
        assertEquals("Where the locals eat.", locked.text)
        assertEquals(true, locked.premiumContentLocked)
        assertNull(locked.videos.single().url)
        assertNull(locked.articleOriginalGallery)
        app.send(ArticlesMsg.BuyArticleContent(locked))
        until { app.articleDetail(ArticleId("2")).now().valueOrNull?.data?.premiumContentLocked == false }
        assertTrue(app.articleDetail(ArticleId("2")).now().valueOrNull!!.data.text.endsWith("best fish in town."))
        assertEquals(0L, backend.data.accountByEmail("basic2@example.test")!!.credits)
        assertEquals(70L, backend.data.accountByEmail("publisher@example.test")!!.credits)
    }

    @Test
    fun refusalsMapToTheirCodes() {
        signInAs("basic2@example.test", "basic123")
        failsWith(404, result(ArticlesMsg.LoadArticleDetail(ArticleId("99"))) { app.articleDetail(ArticleId("99")) })
        val article = result(ArticlesMsg.LoadArticleDetail(ArticleId("4"))) { app.articleDetail(ArticleId("4")) }.valueOrNull!!.data
        failsWith(409, result(ArticlesMsg.GiveClaps(article, 1)) { app.articleClapsPost })
        failsWith(403, result(ArticlesMsg.DeleteArticle(article.articleId)) { app.articleDeletion })
        backend.data.accountByEmail("basic2@example.test")!!.credits = 5
        app.send(ArticlesMsg.BuyArticleVideo(article))
        until { app.articleDetail(ArticleId("4")).now().valueOrNull?.update is Update.Failure }
        assertTrue((app.articleDetail(ArticleId("4")).now().valueOrNull!!.update as Update.Failure).value.isErrorCode(409))
    }
}
