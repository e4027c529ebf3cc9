/*
 * On click, resets the search screen: it switches the shared search type back to CONTENT, empties
 * the input field, hides the keyboard and clears the field's focus.
 */
package ui.homeUI

import android.view.View
import android.widget.EditText
import com.konektr.android.R
import common.extensions.content
import common.extensions.hideKeyboard
import core.SearchType

internal class ClearSearchListener(private val searchView: View) : View.OnClickListener {

    override fun onClick(view: View) {
        currentSearchType.onNext(SearchType.CONTENT)
        searchView.findViewById<EditText>(R.id.search_input_et).content = ""
        searchView.findViewById<EditText>(R.id.search_input_et).hideKeyboard()
        searchView.findViewById<EditText>(R.id.search_input_et).clearFocus()
    }
}
