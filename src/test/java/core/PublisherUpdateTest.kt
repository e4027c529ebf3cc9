/*
 * Loads pia's detail as a signed-in user, then swaps in an unaccepted token so that an unfollow
 * fails. This shows the flag is flipped before the request and restored when it fails.
 */
package core

import common.DataBundle
import common.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The follow branch PublisherDetailTest does not take: a failed unfollow. */
class PublisherUpdateTest : ReducerTest() {
    private val pia = UserId("5")

    private fun AppState.step(m: Msg) = updatePublisher(http, m as PublisherMsg)

    /**
     * The cast throws unless pia's detail is loaded.
     */
    private val AppState.piaFollowed get() = (publisherDetails.getValue(pia) as State.Value<DataBundle<PublisherDetail>>).value.data.isFollowed

    @Test
    fun aFailedUnfollowTakesItsFlagBack() {
        // A load answers with exactly one message, which is fed straight back in.
        val loaded = signedIn("basic@example.test").step(PublisherMsg.LoadPublisherDetail(pia)).let { it.first.step(it.answers.single()).first }
        assertTrue(loaded.piaFollowed)
        val state = loaded.copy(session = Session.Basic(Token("expired"), (loaded.session as Session.Basic).user))
        val unfollowing = state.step(PublisherMsg.Unfollow(pia))
        // The flag is already false while the unfollow is in flight.
        assertFalse(unfollowing.first.piaFollowed)
        val failed = unfollowing.first.step(unfollowing.answers.single())
        // After the failure the flag is true again and the failure is kept under pia in
        // stopFollow, with no further messages.
        assertTrue(failed.first.piaFollowed)
        assertTrue(failed.first.stopFollow[pia] is State.Failure)
        assertEquals(emptyList<Msg>(), failed.answers)
    }
}
