/*
 * Hosts the user statistics screen: a caller launches it with a user id extra, and the inflated
 * layout is handed to the view-level setup that reads that extra back.
 */
package ui.statisticsUI

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView
import core.UserId

class UserStatisticsActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_USER_ID = "extra_user_id"

        /**
         * The id travels as an Intent extra under EXTRA_USER_ID, and onView reads it with
         * requireNotNull, so launching without this extra fails during setup.
         */
        fun start(context: Context, userId: UserId) {
            val intent = Intent(context, UserStatisticsActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.activity_user_statistics) { onView(this) }
    }

}
