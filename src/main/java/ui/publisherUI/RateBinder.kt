/*
 * Writes the per-minute rate to the view once the tariff state holds a value.
 */
package ui.publisherUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError

internal class RateBinder(
    private val view: View
) : (NestedScope, State<ApiError, DataBundle<Double>>) -> Unit {
    override fun invoke(nestScope: NestedScope, callTariff: State<ApiError, DataBundle<Double>>) {
        // Loading and failure leave the rate that is shown unchanged.
        when (callTariff) {
            is State.Value<DataBundle<Double>> -> {
                view.setRatePerMinute(callTariff.value.data)
            }
            else -> Unit
        }
    }
}
