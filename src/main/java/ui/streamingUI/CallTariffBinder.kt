/*
 * Writes the publisher's call tariff as "<n>/min" into the callTariff text view once the details
 * state holds a value; any other state leaves the text as it was.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.PublisherDetail

class CallTariffBinder(private val view: View) : Function2<NestedScope, State<ApiError, DataBundle<PublisherDetail>>, Unit> {
    override fun invoke(bind: NestedScope, state: State<ApiError, DataBundle<PublisherDetail>>) {
        when (state) {

            is State.Value -> {
                // A null tariff is shown as "0/min".
                view.findViewById<TextView>(R.id.callTariff).text =
                        "${state.value.data.callTariff ?: 0}/min"
            }
            else -> {}
        }
    }

}
