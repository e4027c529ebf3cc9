/*
 * Sets up a screen by passing the following-list detail layout and the View.followingListView
 * setup function to contentView.
 */
package ui.profileUI

import android.view.View
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class FollowingListActivity: AppCompatActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		contentView(R.layout.user_profile_following_list_detail, View::followingListView)
	}
}
