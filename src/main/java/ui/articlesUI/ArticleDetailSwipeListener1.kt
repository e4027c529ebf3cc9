/*
 * Swipe handler for the article detail view. A right swipe logs and triggers the activity's back
 * action. A left swipe only logs, and top and bottom swipes defer entirely to the base class.
 */
package ui.articlesUI

import android.content.Context
import android.util.Log
import android.view.View
import common.extensions.activity

import ui.utils.OnSwipeTouchListener

class ArticleDetailSwipeListener1(
    private val articleDetailView: View,
    context: Context?
) : OnSwipeTouchListener(context) {

    override fun onSwipeBottom() {
        super.onSwipeBottom()
    }

    override fun onSwipeRight() {
        Log.d("onSwipe", "Right")
        // Back is invoked before super, so the base right-swipe handling still runs afterwards.
        articleDetailView.activity.onBackPressed()
        super.onSwipeRight()

    }

    override fun onSwipeTop() {
        super.onSwipeTop()

    }

    override fun onSwipeLeft() {
        Log.d("onSwipe", "Left")
        super.onSwipeLeft()
    }
}
