package core

import common.DataBundle
import common.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import server.has

class PublisherUpdateTest : ReducerTest() {
    private val pia = UserId("5")

    private fun AppState.step(m: Msg) = updatePublisher(http, m as PublisherMsg)

    /** Sends [m] and its answers; the answers' own effects are returned. */
    private fun AppState.run(m: Msg): Pair<AppState, List<Msg>> =
        step(m).let { first -> first.answers.fold(first.first to emptyList()) { (s, out), a -> s.step(a).let { it.first to out + it.answers } } }

    private val AppState.piaFollowed get() = (publisherDetails.getValue(pia) as State.Value<DataBundle<PublisherDetail>>).value.data.isFollowed

    @Test
    fun aFollowShowsAtOnceAndAFailedUnfollowTakesItsFlagBack() {
        var state = signedIn("basic2@example.test").run(PublisherMsg.LoadPublisherDetail(pia)).first
        assertFalse(state.piaFollowed)
        val following = state.step(PublisherMsg.Follow(pia))
        assertTrue(following.first.piaFollowed)
        val done = following.first.step(following.answers.single())
        val followed = done.first
        assertTrue(followed.piaFollowed)
        assertEquals(PublisherMsg.ResetStartFollowPublisher(pia), done.answers.last())
        assertTrue(backend.data.accountByEmail("basic2@example.test")!!.has("following", 5))

        state = followed.copy(session = Session.Basic(Token("expired"), (followed.session as Session.Basic).user))
        val unfollowing = state.step(PublisherMsg.Unfollow(pia))
        assertFalse(unfollowing.first.piaFollowed)
        val failed = unfollowing.first.step(unfollowing.answers.single())
        assertTrue(failed.first.piaFollowed)
        assertTrue(failed.first.stopFollow[pia] is State.Failure)
        assertEquals(emptyList<Msg>(), failed.answers)
    }

    @Test
    fun publisherSearchShowsTheFollowAndTheCallListFiltersByGender() {
        val basic = signedIn("basic2@example.test")
        fun AppState.found() = (publishersSearchList as State.Value).value.dataBundle.data.items.map { it.userName to it.isFollowed }
        assertEquals(listOf("pia" to false), basic.run(PublisherMsg.LoadPublishers("pi")).first.found())
        val followed = basic.run(PublisherMsg.StartFollowPublisher(pia)).first.run(PublisherMsg.LoadPublishers("pi")).first
        assertEquals(listOf("pia" to true), followed.found())

        val calls = (basic.run(PublisherMsg.LoadPublisherCallList(Gender.MALE)).first.publisherCallList as State.Value).value
        assertEquals(listOf("pete"), calls.dataBundle.data.map { it.username })
        assertFalse(calls.canLoadMore)
    }
}
