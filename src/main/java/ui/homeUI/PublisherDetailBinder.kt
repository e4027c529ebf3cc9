/*
 * Fills in the publisher statistics on the profile once the publisher detail has loaded. The
 * followers count and the claps total are each converted with toString and written to their text
 * views. Failure or loading leave both views untouched.
 */
package ui.homeUI

import android.util.Log
import android.widget.TextView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.PublisherDetail
import android.view.View

internal class PublisherDetailBinder(
    private val profileView: View,
) : (NestedScope, State<ApiError, DataBundle<PublisherDetail>>) -> Unit {
    override fun invoke(p1: NestedScope, publisher: State<ApiError, DataBundle<PublisherDetail>>) {
        when(publisher){
            is State.Failure -> Unit
            is State.Loading -> Unit
            is State.Value -> {
                Log.d("Publisher", "DETAIL LOADED")
                profileView.findViewById<TextView>(R.id.followers_count_tv).text =
                    publisher.value.data.followers.toString()
                profileView.findViewById<TextView>(R.id.total_claps_tvv).text =
                    publisher.value.data.claps.toString()
            }
            else -> {}
        }
    }
}
