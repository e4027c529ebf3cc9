/*
 * On click, closes the search screen by finishing the activity that hosts the search view.
 */
package ui.homeUI

import android.view.View
import common.extensions.activity

internal class CloseSearchListener(private val searchView: View) : View.OnClickListener {

    override fun onClick(view: View) {
        searchView.activity.finish()
    }
}
