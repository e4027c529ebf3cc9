package ui.homeUI

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import server.obj

import ui.TabLayoutView
import ui.streamingUI.StreamPresentActivity

/** A stream tip notification opens the presenter screen of its room (job 28). */
class StreamNotificationTest : AppTest() {
    private fun View.views(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: emptyList())

    @Test
    fun tipNotificationOpensThePresenterScreenAndIsUsed() {
        backend.data.notifications += obj("id" to 99, "userId" to 5, "type" to "STREAM_TIP", "seen" to false, "timestamp" to "2026-12-10T09:00:00",
            "fromUserId" to 1, "additionalData" to obj("roomName" to "Morning live", "roomId" to 1))
        shadowOf(app).grantPermissions(CAMERA, RECORD_AUDIO)
        val home = signIn<HomeActivity>("publisher@example.test", "publisher123")
        home.findViewById<TabLayoutView>(R.id.home_tab).selectItem(2)
        val list = home.findViewById<RecyclerView>(R.id.notifications_rv)
        var row: View? = null
        until { list.views().find { it is TextView && it.text.toString() == "bella" }?.also { row = it } != null }
        generateSequence(row) { it.parent as? View }.first { it.parent === list }.performClick()
        nextOf<StreamPresentActivity>()
        until { backend.data.notifications.last()["used"]?.asBoolean == true }
        assertTrue(backend.data.notifications.last()["seen"].asBoolean)
    }
}
