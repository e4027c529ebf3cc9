package core

import common.DataLoadMore
import common.Either
import common.State
import common.isErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import server.array
import server.obj

class ConversationsUpdateTest : ReducerTest() {
    private val pia = UserId("5")

    private fun AppState.step(m: Msg) = when (m) {
        is ConversationMsg -> updateConversations(http, m)
        else -> updatePublisher(http, m as PublisherMsg)
    }

    /** Sends [m] and its answers, as the app's loop would; the answers' own effects are returned. */
    private fun AppState.run(m: Msg): Pair<AppState, List<Msg>> =
        step(m).let { first -> first.answers.fold(first.first to emptyList()) { (s, out), a -> s.step(a).let { it.first to out + it.answers } } }

    private fun AppState.detail() = (conversationDetails[pia] as State.Value<DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>>).value

    @Test
    fun messagesPageBackInTimeByTenAndASentOneReloadsTheConversation() {
        backend.data.conversations[0].array("messages").apply {
            (4..15).forEach { add(obj("id" to it, "from" to 5, "text" to "Note $it", "timestamp" to "2026-12-02T10:%02d:00".format(it))) }
        }
        var state = signedIn("basic@example.test").run(ConversationMsg.LoadConversationDetail(pia)).first
        assertEquals((15 downTo 6).map { it.toString() }, state.detail().dataBundle.data.second.map { it.id.id })
        assertTrue(state.detail().canLoadMore)
        state = state.run(ConversationMsg.LoadMoreConversationDetail(pia)).first
        assertEquals((15 downTo 1).map { it.toString() }, state.detail().dataBundle.data.second.map { it.id.id })
        assertFalse(state.detail().canLoadMore)

        val (sent, next) = state.run(ConversationMsg.SendConversationMessage(pia, "See you at seven"))
        assertTrue(sent.sendConversationMessage[pia] is State.Value)
        assertEquals(listOf(ConversationMsg.LoadConversationDetail(pia), ConversationMsg.ResetSendConversationMessage(pia)), next)
        assertEquals("See you at seven", backend.data.conversations[0].array("messages").last().asJsonObject["text"].asString)
    }

    @Test
    fun aFailedSendStaysShownAndReloadsNothing() {
        val (state, next) = signedIn("basic@example.test").run(ConversationMsg.SendConversationMessage(UserId("99"), "Hello?"))
        assertTrue((state.sendConversationMessage[UserId("99")] as State.Failure).value.isErrorCode(404))
        assertEquals(emptyList<Msg>(), next)
    }

    @Test
    fun conversationsListNewestFirstAndABlockedUserLeavesItOnRefresh() {
        var state = signedIn("basic@example.test").run(ConversationMsg.SendConversationMessage(UserId("6"), "Hi Pete")).first
        state = state.run(ConversationMsg.LoadConversations).first
        val list = (state.conversationsList as State.Value).value
        assertEquals(listOf("pete", "pia"), list.dataBundle.data.map { it.user.username })
        assertFalse(list.canLoadMore)
        assertEquals(list.dataBundle.data.last().lastTimestamp.ms, list.offset)

        state = state.run(PublisherMsg.BlockPublisher(UserId("6"))).first.run(ConversationMsg.RefreshConversations).first
        assertTrue(state.blockPublisher is State.Value)
        assertEquals(listOf("pia"), (state.conversationsList as State.Value).value.dataBundle.data.map { it.user.username })
    }
}
