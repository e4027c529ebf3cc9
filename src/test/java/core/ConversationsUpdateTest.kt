/*
 * Runs the conversations and publisher reducers against the Backend, feeding each effect's answers
 * back in as the app's loop does. run goes one level deep: the answers' own effects are returned
 * for the test to check.
 */
package core

import common.State
import common.isErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Branches of the conversations reducer that ConversationTest does not take. */
class ConversationsUpdateTest : ReducerTest() {
    /**
     * Any message that is neither a conversation nor a publisher message fails the cast.
     */
    private fun AppState.step(m: Msg) = when (m) {
        is ConversationMsg -> updateConversations(http, m)
        else -> updatePublisher(http, m as PublisherMsg)
    }

    /** Sends [m] and its answers, as the app's loop would; the answers' own effects are returned. */
    private fun AppState.run(m: Msg): Pair<AppState, List<Msg>> =
        step(m).let { first -> first.answers.fold(first.first to emptyList()) { (s, out), a -> s.step(a).let { it.first to out + it.answers } } }

    @Test
    fun aFailedSendStaysShownAndReloadsNothing() {
        // Sending to account 99 fails with 404, and the empty list of next messages shows that no
        // reload follows.
        val (state, next) = signedIn("basic@example.test").run(ConversationMsg.SendConversationMessage(UserId("99"), "Hello?"))
        assertTrue((state.sendConversationMessage[UserId("99")] as State.Failure).value.isErrorCode(404))
        assertEquals(emptyList<Msg>(), next)
    }

    @Test
    fun conversationsListNewestFirstAndABlockedUserLeavesItOnRefresh() {
        var state = signedIn("basic@example.test").run(ConversationMsg.SendConversationMessage(UserId("6"), "Hi Pete")).first
        state = state.run(ConversationMsg.LoadConversations).first
        val list = (state.conversationsList as State.Value).value
        // Newest first: the message just sent to pete puts him before pia.
        assertEquals(listOf("pete", "pia"), list.dataBundle.data.map { it.user.username })
        assertFalse(list.canLoadMore)
        // As the list is newest first, the offset is the oldest shown conversation's timestamp.
        assertEquals(list.dataBundle.data.last().lastTimestamp.ms, list.offset)

        // Blocking account 6 and then refreshing leaves only pia.
        state = state.run(PublisherMsg.BlockPublisher(UserId("6"))).first.run(ConversationMsg.RefreshConversations).first
        assertTrue(state.blockPublisher is State.Value)
        assertEquals(listOf("pia"), (state.conversationsList as State.Value).value.dataBundle.data.map { it.user.username })
    }
}
