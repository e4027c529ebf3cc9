/*
 * Routes a click to onBackPressed of the activity hosting the view.
 */
package ui.streamingUI

import android.view.View
import common.extensions.getActivity

class BackClickListener(private val view: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.getActivity().onBackPressed()
    }
}
