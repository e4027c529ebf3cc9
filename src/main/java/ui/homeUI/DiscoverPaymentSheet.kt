/*
 * Fills the add-credit payment bottom sheet once the app-products state holds a value. It passes
 * localized title, description and start-call texts read from the view, the billing client from
 * the view's state, the CREDIT product type, and the two subjects as the sheet's ready and
 * continue subjects.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.string
import core.ApiError
import core.AppProducts
import core.ProductType
import core.state
import io.reactivex.subjects.PublishSubject
import ui.callUI.populatePaymentBottomSheet

internal class DiscoverPaymentSheet(
    private val discoverView: View,
    private val onFewCreditBottomInitialized: PublishSubject<BottomSheetDialog>,
    private val onStartCallSubject: PublishSubject<Unit>
) : Function2<NestedScope, State<out ApiError, DataBundle<AppProducts>>, Unit> {
    override fun invoke(
        bindNested: NestedScope,
        products: State<out ApiError, DataBundle<AppProducts>>
    ) {
        // Error or loading states leave the sheet untouched; only a loaded value builds it.
        if (products is State.Value) {
            Log.d("valAppProducts", "ey")
            discoverView.populatePaymentBottomSheet(
                titleText = discoverView.string(R.string.call_buy_add_credit),
                subtitleText = discoverView.string(R.string.call_buy_desc),
                continueButtonText = discoverView.string(R.string.call_start_call),
                appProducts = products.value.data.appProducts,
                billingClient = discoverView.state.billingClient,
                bottomSheetDialogReadySubject = onFewCreditBottomInitialized,
                onBottomSheetContinueSubject = onStartCallSubject,
                productType = ProductType.CREDIT
            )
        }
    }
}
