/*
 * Activity that shows the leaderboards screen, passing its layout and a View::onView reference to
 * the contentView extension.
 */
package ui.leaderboardsUI

import android.view.View
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.konektr.android.R

import common.extensions.contentView

class LeaderboardsActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires the base onCreate to run before the content view is set.
        super.onCreate(savedInstanceState)

        contentView(R.layout.layout_leaderboards, View::onView)
    }
}
