/*
 * Checks that the presenter's invite sheet finds a user by name and sends invitations, first with
 * the credit battle switched off and then with the default battle left on. One local helper opens
 * the sheet and asserts its defaults, and another waits for the invite button to enable and clicks
 * it. After each invitation the test reads the room's invitations and credit battle from the
 * backend. It finally reads the per-user counts that the battle panel shows.
 */
package ui.streamingUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView

import com.konektr.android.R

import common.State

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.post

import ui.homeUI.HomeActivity
import ui.views

/** The presenter invites co-presenters found by name, without a credit battle and then with the one the sheet shows (jobs 76, 80). */
class InvitePresentersTest : AppTest() {
    @Test
    fun presenterSearchesAndInvitesACoPresenter() {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        untilStreamingSubscribed()
        StreamPresentActivity.start(home, 1)
        val present = next<StreamPresentActivity>()
        until { present.findViewById<View>(R.id.invite_presenter_iv).isEnabled && backend.data.room(1)!!["live"].asBoolean }
        // Keeps the dialog that was latest before the click, so a sheet left over from an earlier
        // opening is not taken for the new one. The search field is what marks the dialog as the
        // invite sheet.
        fun inviteSheet(): Dialog {
            val last = ShadowDialog.getLatestDialog()
            present.click(R.id.invite_presenter_iv)
            until { ShadowDialog.getLatestDialog().let { it != last && it?.findViewById<View>(R.id.search_et) != null } }
            // The sheet starts as it sends: a credit battle for 100.
            return ShadowDialog.getLatestDialog().apply {
                assertTrue((findViewById<View>(R.id.credit_battle_switch) as Checkable).isChecked)
                assertEquals("100", findViewById<TextView>(R.id.custom_credit_value_tv).text.toString())
            }
        }
        fun Dialog.invite() {
            until { findViewById<View>(R.id.invite_presenters_bt).isEnabled }
            findViewById<View>(R.id.invite_presenters_bt).performClick()
        }
        // Without the battle: pete is invited, and his avatar shows among the invited presenters.
        val sheet = inviteSheet()
        // The switch starts checked, so this one click turns the battle off for the first
        // invitation only.
        sheet.findViewById<View>(R.id.credit_battle_switch).performClick()
        sheet.findViewById<TextView>(R.id.search_et).text = "pete"
        val users = sheet.findViewById<ViewGroup>(R.id.users_rv)
        // Matches a result row by the exact username text anywhere in its subtree, and returns
        // null until the search results are bound.
        fun pete() = (0 until users.childCount).map { users.getChildAt(it) }.find { row -> row.views().any { it is TextView && it.text.toString() == "pete" } }
        until { pete() != null }
        pete()!!.performClick()
        sheet.invite()
        until { backend.data.room(1)!!["invitations"].asJsonArray.size() == 1 }
        val invitation = backend.data.room(1)!!["invitations"].asJsonArray[0].asJsonObject
        // Comparing one pair reports both the invited user's id and the status together when the
        // check fails.
        assertEquals(6L to "PENDING", invitation["user"].asJsonObject["id"].asLong to invitation["status"].asString)
        // With the switch off, the invitation creates no credit battle.
        assertNull(backend.data.room(1)!!["creditBattle"])
        val invited = present.findViewById<ViewGroup>(R.id.invited_presenters_rv)
        until { invited.isShown && invited.childCount == 1 }
        // pete declines; the sheet, opened again, holds him from the room's invitations and invites him to the battle it shows.
        until { (app.roomDetail(1).blockingFirst() as? State.Value)?.value?.data?.invitations?.isNotEmpty() == true }
        backend.post("publisher2@example.test", "rooms/1/invitation/reject", "{}")
        // There is no search or selection here: the invite button enables with the invitee the
        // sheet already holds, and the switch stays on at 100.
        inviteSheet().invite()
        until { backend.data.room(1)!!["creditBattle"] != null }
        assertEquals(100L, backend.data.room(1)!!["creditBattle"].asJsonObject["goal"].asLong)
        // Neither pia nor pete has been tipped yet.
        val battle = present.findViewById<View>(R.id.active_credit_battle_container)
        fun counts() = battle.views().filter { it.id == R.id.user_status_tv && it.isShown }.map { (it as TextView).text.toString() }
        // Waits for two visible counts, one per battle participant, so the panel is not read while
        // it is only half bound.
        until { counts().size == 2 }
        assertEquals(listOf("0", "0"), counts())
    }
}
