package ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.konektr.android.R
import core.UserId
import harness.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.array
import server.obj
import server.has

class ConversationTest : AppTest() {
    private val messages get() = backend.data.conversations[0].array("messages")

    /** Signed in as the basic user, in the conversation with the publisher pia, as the app opens it. */
    private fun openConversation(): Activity {
        signIn<Activity>("basic@example.test", "basic123")
        // Waits for a seeded message, so the screen has its first page before a test acts on it.
        return launch<Activity>(app.conversationDetailIntent(UserId("5"))).also { c -> until { c.shows("Call me any time") } }
    }

    @Test
    fun opensAConversationPagesBackAndSendsAMessage() {
        (4..15).forEach { messages.add(obj("id" to it, "from" to 5, "text" to "Note $it", "timestamp" to "2026-12-02T10:%02d:00".format(it))) }
        signIn<Activity>("basic@example.test", "basic123")
        val chat = launch<Activity>(app.conversationDetailIntent(UserId("5")))
        until { chat.shows("Note 15") }
        assertEquals("pia", chat.text(R.id.conversation_detail_toolbar_title_tv))
        val list = chat.findViewById<RecyclerView>(R.id.conversation_detail_recycler)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Scrolls again on every round, because each page loaded back grows itemCount and moves
        // the last position. The oldest seeded text shows only once paging has reached it.
        until { list.scrollToPosition(list.adapter!!.itemCount - 1); chat.shows("Welcome to my page!") }

        chat.type(R.id.conversation_detail_text, "  See you at seven ")
        chat.click(R.id.conversation_detail_send_button)
        until { messages.last().asJsonObject["text"].asString == "See you at seven" }
        // Position 0 holds the newest message, at the other end from the oldest one reached above.
        list.scrollToPosition(0)
        until { chat.shows("See you at seven") }
    }

    @Test
    fun translatesAMessageIntoThePickedLanguageBeforeSendingIt() {
        val chat = openConversation()
        // The tap turns translation on, and the long press then opens the language picker.
        chat.click(R.id.conversation_detail_translation_button)
        chat.findViewById<View>(R.id.conversation_detail_translation_button).performLongClick()
        val picker = next<Activity>()
        picker.findViewById<RecyclerView>(R.id.all_languages_list).getChildAt(0).findViewById<View>(R.id.item).performClick()
        picker.click(R.id.btn_done)
        // The picker's result is handed back to the conversation by the test: to the request the
        // conversation recorded, or else to the picker's own intent.
        shadowOf(chat).receiveResult(shadowOf(chat).peekNextStartedActivityForResult()?.intent ?: picker.intent,
            shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        chat.type(R.id.conversation_detail_text, "Hello")
        chat.click(R.id.conversation_detail_send_button)
        // With translation on, the stored message is the typed text, a blank line, then the text
        // as translated.
        until { messages.last().asJsonObject["text"].asString == "Hello\n\nHello" }
        // Turned off, a message goes as typed.
        chat.click(R.id.conversation_detail_translation_button)
        chat.type(R.id.conversation_detail_text, "Bye")
        chat.click(R.id.conversation_detail_send_button)
        until { messages.last().asJsonObject["text"].asString == "Bye" }
    }

    @Test
    fun blocksTheUserFromTheMenuAndLeaves() {
        val chat = openConversation()
        chat.click(R.id.menu_bt)
        // The block button in the menu dialog opens a confirmation dialog, and its positive button
        // confirms.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.block_user_bt).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { chat.isFinishing }
        assertTrue(backend.data.accountByEmail("basic@example.test")!!.has("blocked", 5))
    }
}
