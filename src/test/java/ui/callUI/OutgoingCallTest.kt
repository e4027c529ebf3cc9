package ui.callUI

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.webkit.WebView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import core.UserId

import harness.AppTest

import java.time.Duration

import okhttp3.OkHttpClient
import okhttp3.Request

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Peer

import ui.conversationDetailIntent
import ui.homeUI.HomeActivity
import ui.profileUI.PaymentGateActivity

/** Premium paula and the publisher pia, played by the test's own socket. */
abstract class OutgoingCalls : AppTest() {
    lateinit var publisher: Peer

    /** Premium paula at home, pia on the signaling socket. */
    fun signedIn(): HomeActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        publisher = Peer.signaling(backend, "publisher@example.test")
        val home = signIn<HomeActivity>("premium@example.test", "premium123")
        // A Subscribe sent as the socket opens can be dropped: the process goes to the background and back, so the
        // socket opens and subscribes again, until the stand-in has seen it.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        var polls = 0
        on {
            when (polls++ % 100) { 49 -> process.currentState = Lifecycle.State.CREATED; 99 -> process.currentState = Lifecycle.State.RESUMED }
            backend.signaling.stateOf(3) == 0 && process.currentState == Lifecycle.State.RESUMED
        }
        return home
    }

    /** Runs until [condition] holds, moving the main looper's clock so frames run. */
    fun on(condition: () -> Boolean) = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    /** Picks the 100 credits in the products sheet. */
    fun findsProduct(list: RecyclerView) = (0 until list.childCount).map(list::getChildAt)
        .firstOrNull { it.findViewById<TextView>(R.id.purchasing_item_label_text).text == "100 credits" }
        ?.findViewById<View>(R.id.purchasing_item_button)?.performClick() != null

    /** Pays on the payment gate's page that [from] opens, as the stand-in's page does when loaded. */
    fun pay(from: Activity) {
        var gate: Intent? = null
        on { generateSequence { shadowOf(from).nextStartedActivityForResult?.intent }
            .firstOrNull { it.component?.className == PaymentGateActivity::class.java.name }?.also { gate = it } != null }
        val web = launch<PaymentGateActivity>(gate!!).findViewById<WebView>(R.id.payment_gate_webview)
        on { shadowOf(web).lastLoadedUrl != null }
        val url = shadowOf(web).lastLoadedUrl
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().close()
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
    }
}

class BuyCreditsInTheChatTest : OutgoingCalls() {
    // Job 64: too few credits for pia's tariff: the call button of the chat with her offers credits, bought through the
    // payment gate.
    @Test
    fun buysCreditsInTheChatWhenTooFewForACall() {
        backend.data.account(3)!!.credits = 5
        signedIn()
        val chat = launch<Activity>(app.conversationDetailIntent(UserId("5")))
        on { chat.findViewById<View>(R.id.message_call_bt).isShown }
        chat.click(R.id.message_call_bt)
        on { ShadowDialog.getLatestDialog()?.let { it.isShowing && findsProduct(it.findViewById(R.id.purchasing_recycler)) } == true }
        pay(chat)
        assertEquals(105L, backend.data.account(3)!!.credits)
        publisher.close()
    }
}
