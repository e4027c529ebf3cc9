/*
 * Shows the earned credits count once it has loaded and logs a failure under the EARNED_CREDITS
 * tag; loading leaves the counters unchanged.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import android.widget.TextView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.log
import core.ApiError

internal class ProfileCreditsBinder(
    private val profileView: View,
) : (NestedScope, State<ApiError, DataBundle<Int>>) -> Unit {
    override fun invoke(p1: NestedScope, credits: State<ApiError, DataBundle<Int>>) {
        // Set Credits
        when (credits) {
            is State.Value -> {
                Log.d("VALUE", "CREDITS"+credits.value.data)
                // The same number goes into both the user and the ambassador earned credits text
                // views, so a value of 12 shows as "12" in each.
                profileView.findViewById<TextView>(R.id.user_profile_earned_credits_count).text =
                    credits.value.data.toInt().toString()

                profileView.findViewById<TextView>(R.id.ambassador_profile_earned_credits_count).text =
                    credits.value.data.toInt().toString()
            }
            is State.Failure -> {
                log(credits, "EARNED_CREDITS")
            }

            else -> {}
        }
    }
}
