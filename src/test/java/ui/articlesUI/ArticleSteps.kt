package ui.articlesUI

import android.app.Activity
import android.os.Looper
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.konektr.android.R

import common.valueOrNull

import core.ArticleId
import core.globalCallStateSubject
import core.socketClient

import harness.AppTest


import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Peer

import signaling.AuthToken
import signaling.Subscribe

/** Item [i] of a list, scrolled into view and laid out (until the list rebinds its view to another item). */
fun AppTest.item(list: RecyclerView, i: Int): View {
    until { list.scrollToPosition(i); list.findViewHolderForAdapterPosition(i) != null }
    return list.findViewHolderForAdapterPosition(i)!!.itemView
}

/** What [read] finds in each item of a list, read in its turn (null for an item the list no longer holds). */
fun <T> AppTest.items(list: RecyclerView, read: (View) -> T): List<T?> = (0 until list.adapter!!.itemCount).map { i ->
    (0 until 20).firstNotNullOfOrNull {
        if (i < list.adapter!!.itemCount) list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(i)?.itemView
    }?.let(read)
}

/** The texts the items of a list show in view [id]. */
fun AppTest.texts(list: RecyclerView, id: Int): List<String> = items(list) { it.findViewById<TextView>(id)?.text?.toString() }.filterNotNull()

/**
 * Signs in as [AppTest.signIn] does, the home screen opening once the signaling socket is subscribed: the feed shows
 * when the publishers' states it asks for come back, and a request sent before the socket opens is lost.
 */
fun AppTest.signInOnline(email: String, password: String): Activity {
    logIn(email, password)
    // The socket opens once the call state is known; the call state, one for all the App instances a test run makes,
    // reaches the last one only as it changes, so it is told again.
    var polls = 0
    until {
        if (polls++ % 25 == 0) globalCallStateSubject.onNext(globalCallStateSubject.value!!)
        online()
    }
    return next()
}

/**
 * Whether the stand-in has the signed-in user's socket subscribed. A Subscribe sent as the socket opens can come before
 * Scarlet counts it as connected, and is dropped: while the stand-in has not seen it, it is sent again now and then.
 */
private var resends = 0
fun AppTest.online(): Boolean {
    val session = app.session.blockingFirst()
    val subscribed = backend.signaling.stateOf(session.userOrNull?.id?.toLong() ?: return false) != 1
    if (!subscribed && resends++ % 25 == 24) socketClient.subscribe(Subscribe(AuthToken(session.tokenOrNull!!.value)))
    return subscribed
}

/** Signs in and opens the article titled [title] as a notification about it does (the app's article intent), once loaded. */
fun AppTest.openArticle(title: String, email: String = "basic@example.test", password: String = "basic123"): ArticleDetailActivity {
    signIn<Activity>(email, password)
    val id = backend.data.articles.first { it["title"].asString == title }["articleId"].asString
    return launch<ArticleDetailActivity>(app.articleDetailIntent(ArticleId(id))).also { detail -> until { detail.text(R.id.article_detail_title_new) == title } }
}

/**
 * Waits for the feed, which shows once the publishers' states come back. A publisher saying, now and then, that it is
 * available tells them again, in case the first answer came before the feed listened; the app's request for them, lost
 * while the stand-in has not seen it, is sent again.
 */
fun AppTest.untilFeed(shown: () -> Boolean) {
    val peer = Peer.signaling(backend, "publisher2@example.test")
    val me = app.session.blockingFirst().userOrNull!!.id.toLong()
    var polls = 0
    try {
        until {
            if (polls++ % 25 == 0) peer.send("type" to 13, "availabilityState" to 0)
            online()
            if (polls % 50 == 0 && me !in backend.signaling.watchersOf(6)) app.allArticlesList.blockingFirst().valueOrNull
                ?.let { list -> app.userStateService.subscribeToUserStates(list.dataBundle.data.map { it.publisher.id.id }) }
            shown()
        }
    } finally {
        peer.close()
    }
}

/** Taps the card of the article titled [title] in a list of articles; the detail screen opens. */
fun AppTest.tapCard(list: RecyclerView, title: String): ArticleDetailActivity {
    val card = item(list, items(list) { it.findViewById<TextView>(R.id.article_item_title)?.text }.indexOf(title))
    // The card ignores taps in its first 300 ms.
    until { card.findViewById<View>(R.id.article_item_root).performClick(); shadowOf(app).peekNextStartedActivity() != null }
    return next()
}

/** Chooses an entry of the article's menu. */
fun Activity.menu(id: Int) = findViewById<Toolbar>(R.id.article_detail_toolbar_new).menu.performIdentifierAction(id, 0)

/** Confirms the alert on show. */
fun AppTest.confirm() {
    until { ShadowDialog.getLatestDialog()?.isShowing == true }
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    until { true }
}

/** The texts of the views of the screen, dialogs aside. */
fun Activity.shownTexts(): List<String> = mutableListOf<String>().also { texts ->
    fun walk(view: View) {
        if (view is TextView && view.isShown) texts += view.text.toString()
        if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
    }
    walk(window.decorView)
}

/** The next activity the app starts that [matches], the ones before it dropped. */
fun AppTest.started(matches: (Intent) -> Boolean): Intent {
    var intent: Intent? = null
    until { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(matches)?.also { intent = it } != null }
    return intent!!
}

/** Thirty more articles by pia, "Note 0" to "Note 29", older than the seeded ones. */
fun AppTest.seedNotes() {
    val seed = backend.data.articles.first { it["articleId"].asString == "1" }
    repeat(30) { i -> backend.data.articles += seed.deepCopy().apply { addProperty("articleId", "${100 + i}"); addProperty("title", "Note $i"); addProperty("timestamp", "2026-10-%02dT00:00:00".format(i + 1)) } }
}
