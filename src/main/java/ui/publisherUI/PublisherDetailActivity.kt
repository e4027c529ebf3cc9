/*
 * Detail screen for one publisher whose UserId arrives as a JSON string in the publisher_detail_id
 * intent extra and is parsed lazily with gson. That id feeds the content builder, the block action
 * in the toolbar menu and the user-state unsubscribe in onDestroy. A RESULT_OK for request code 10
 * shows the payment success dialog and sends CallMsg.LoadCredits.
 */
package ui.publisherUI

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.konektr.android.R
import common.extensions.color
import common.extensions.contentView
import common.extensions.intentString
import core.CallMsg
import core.PublisherMsg
import core.UserId
import core.gson
import core.send
import core.state
import ui.InsetToolbar
import ui.callUI.showPaymentSuccessDialog

class PublisherDetailActivity : AppCompatActivity() {
    /**
     * Parsed on first access, which is the contentView call in onCreate; requireNotNull throws if
     * the extra is missing, so callers must always supply it.
     */
    private val publisherId: UserId by lazy {
        gson.fromJson(requireNotNull(intentString("publisher_detail_id")), UserId::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.publisher_detail) { publisherDetailView(publisherId) }

        val toolbar = findViewById<Toolbar?>(R.id.publisher_detail_toolbar)
        setSupportActionBar(toolbar)

        // Tints the toolbar's overflow icon black; the safe call skips tinting when the toolbar
        // has no overflow icon.
        val upArrow = findViewById<InsetToolbar>(R.id.publisher_detail_toolbar).overflowIcon
        upArrow?.setColorFilter(color(R.color.black), PorterDuff.Mode.SRC_ATOP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 10) {
            when (resultCode) {
                RESULT_OK -> {
                    window.decorView.showPaymentSuccessDialog()
                    send(CallMsg.LoadCredits)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_publisher_detail, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returning true marks the block item as handled, so the superclass handling is
            // skipped.
            R.id.publisher_detail_block -> {
                send(PublisherMsg.BlockPublisher(publisherId))

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        state.userStateService.unsubscribeToUserStates(listOf(publisherId.id))
    }
}
