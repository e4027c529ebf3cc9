/*
 * Signs a seeded user in through App.send, then sends article messages and waits on each one's
 * observable state until it settles. Each refusal is checked against its HTTP error code.
 */
package core

import common.State
import common.Update
import common.isErrorCode
import common.valueOrNull

import harness.AppTest

import io.reactivex.Observable

import org.junit.Assert.assertTrue
import org.junit.Test

/** The article rules no job test takes, run through App.send against the stand-in. */
class ArticlesRulesTest : AppTest() {
    private fun signInAs(email: String, password: String) {
        app.send(UserMsg.LoginUser(LoginData(email, password)))
        // Polls the session until a token appears, so later messages go out signed in.
        until { app.session.blockingFirst().tokenOrNull != null }
    }

    private fun <T> Observable<T>.now(): T = blockingFirst()

    /** Sends [msg] and waits until [selector] leaves Loading. */
    private fun <E, V> result(msg: Msg, selector: () -> Observable<State<E, V>>): State<E, V> {
        app.send(msg)
        // Null counts as unsettled too, since the selected state can still be Null before the
        // message is handled.
        until { selector().now().let { it !is State.Loading && it !is State.Null } }
        return selector().now()
    }

    private fun failsWith(code: Int, state: State<ApiError, *>) = assertTrue("$state", (state as State.Failure).value.isErrorCode(code))

    @Test
    fun refusalsMapToTheirCodes() {
        signInAs("basic2@example.test", "basic123")
        // An unknown article id gives 404, while article 4 loads and is used below.
        failsWith(404, result(ArticlesMsg.LoadArticleDetail(ArticleId("99"))) { app.articleDetail(ArticleId("99")) })
        val article = result(ArticlesMsg.LoadArticleDetail(ArticleId("4"))) { app.articleDetail(ArticleId("4")) }.valueOrNull!!.data
        failsWith(409, result(ArticlesMsg.GiveClaps(article, 1)) { app.articleClapsPost })
        failsWith(403, result(ArticlesMsg.DeleteArticle(article.articleId)) { app.articleDeletion })
        // With 5 credits the buy is refused. The refusal lands on the loaded detail's update field
        // and not in a state of its own, so that field is what the test waits on.
        backend.data.accountByEmail("basic2@example.test")!!.credits = 5
        app.send(ArticlesMsg.BuyArticleVideo(article))
        until { app.articleDetail(ArticleId("4")).now().valueOrNull?.update is Update.Failure }
        assertTrue((app.articleDetail(ArticleId("4")).now().valueOrNull!!.update as Update.Failure).value.isErrorCode(409))
    }
}
