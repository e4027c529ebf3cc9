/*
 * Stores and displays the video call tariff once it has loaded.
 */
package ui.callUI

import android.util.Log
import android.view.View
import android.widget.TextView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

class VideoTariffBinder(
    private val videoCallTariff: Ref.DoubleRef,
    private val callView: View
) : (NestedScope, State<ApiError, DataBundle<Double>>) -> Unit {

    override fun invoke(scope: NestedScope, it: State<ApiError, DataBundle<Double>>) {
        // Any state other than State.Value is ignored, so the previous tariff and text stay as
        // they were.
        if (it is State.Value) {
            Log.d("VideoTarrifCallBinded", it.value.data.toString())
            // The ref keeps the exact value while the view shows it rounded with roundToInt: 2.4
            // shows 2, and 2.5 shows 3.
            videoCallTariff.element = it.value.data
            callView.findViewById<TextView>(R.id.call_call_tarrif).text = it.value.data.roundToInt().toString()
        }
    }
}
