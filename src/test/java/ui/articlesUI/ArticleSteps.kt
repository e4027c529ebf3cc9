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

import core.ArticleId

import harness.AppTest

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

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

/** Signs in and opens the article titled [title] as a notification about it does (the app's article intent), once loaded. */
fun AppTest.openArticle(title: String, email: String = "basic@example.test", password: String = "basic123"): ArticleDetailActivity {
    signIn<Activity>(email, password)
    val id = backend.data.articles.first { it["title"].asString == title }["articleId"].asString
    return launch<ArticleDetailActivity>(app.articleDetailIntent(ArticleId(id))).also { detail -> until { detail.text(R.id.article_detail_title_new) == title } }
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
