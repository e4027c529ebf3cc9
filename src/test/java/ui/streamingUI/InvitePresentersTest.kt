package ui.streamingUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import ui.homeUI.HomeActivity
import ui.views

/** The presenter invites a co-presenter found by name (job 76). */
class InvitePresentersTest : AppTest() {
    @Test
    fun presenterSearchesAndInvitesACoPresenter() {
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        untilStreamingSubscribed()
        StreamPresentActivity.start(home, 1)
        val present = next<StreamPresentActivity>()
        until { present.findViewById<View>(R.id.invite_presenter_iv).isEnabled && backend.data.room(1)!!["live"].asBoolean }
        present.click(R.id.invite_presenter_iv)
        until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.search_et) != null }
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<TextView>(R.id.search_et).text = "pete"
        val users = sheet.findViewById<ViewGroup>(R.id.users_rv)
        fun pete() = (0 until users.childCount).map { users.getChildAt(it) }.find { row -> row.views().any { it is TextView && it.text.toString() == "pete" } }
        until { pete() != null }
        pete()!!.performClick()
        until { sheet.findViewById<View>(R.id.invite_presenters_bt).isEnabled }
        sheet.findViewById<View>(R.id.invite_presenters_bt).performClick()
        until { backend.data.room(1)!!["invitations"].asJsonArray.size() == 1 }
        val invitation = backend.data.room(1)!!["invitations"].asJsonArray[0].asJsonObject
        assertEquals(6L to "PENDING", invitation["user"].asJsonObject["id"].asLong to invitation["status"].asString)
    }
}
