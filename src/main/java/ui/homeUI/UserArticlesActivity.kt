/*
 * Screen for a user's articles, built through contentView with View::onView. Its menu adds an
 * action that resets the article draft and then opens the photo picker in gallery mode, in the
 * same way as the add-content dialog.
 */
package ui.homeUI

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView
import core.ArticlesFormMsg
import core.send
import ui.addArticleUI.PickPhotosActivity

class UserArticlesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.activity_user_articles, View::onView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_user_articles, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actions_add_article -> {
                // The draft is reset before starting the picker, so no earlier draft carries over.
                send(ArticlesFormMsg.ResetArticleDraft)
                this.apply {
                    // The activity itself serves as the Context for the intent.
                    startActivity(Intent(this, PickPhotosActivity::class.java).apply {
                        putExtra("GALLERY_PICKER", true)
                        putExtra("GALLERY_PICKER", true)
                    })
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
