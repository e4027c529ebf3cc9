/*
 * Finishes the activity that hosts the given view on every click, whatever view was clicked.
 */
package ui.streamingUI

import android.view.View

import common.extensions.getActivity

internal class FinishOnClickListener(private val view: View) : View.OnClickListener {
		override fun onClick(v: View) {
				view.getActivity().finish()
		}
}
