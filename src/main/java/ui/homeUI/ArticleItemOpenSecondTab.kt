/*
 * Click handler that asks the activity hosting the view to start the home screen on its second
 * tab.
 */
package ui.homeUI

import android.view.View
import common.extensions.getActivity

class ArticleItemOpenSecondTab(private val itemView: View) : View.OnClickListener {
    override fun onClick(v: View) {
        itemView.getActivity().startHomeActivityOnSecondTab()
    }
}
