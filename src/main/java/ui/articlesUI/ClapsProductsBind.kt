/*
 * When the products state holds a value, fills the payment bottom sheet for buying claps. It
 * passes the claps title and subtitle, the device products, the billing client from the app state
 * and the subject for the initialized sheet. Loading or failed states leave the sheet untouched.
 */
package ui.articlesUI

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
import core.getState
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.internal.Lambda
import ui.callUI.populatePaymentBottomSheet

internal class ClapsProductsBind(private val view: View, private val onClapsBottomInitialized: PublishSubject<BottomSheetDialog>) : Lambda<Unit>(2), ((NestedScope, State<ApiError, DataBundle<AppProducts>>) -> Unit) {
    override fun invoke(bind: NestedScope, products: State<ApiError, DataBundle<AppProducts>>) {
        if(products is State.Value) {
            val deviceProducts = products.value.data.appProducts
            // The last argument tags the sheet with ProductType.CLAPS. The two nulls are passed as
            // they stand.
            view.populatePaymentBottomSheet(
                view.string(R.string.product_bs_title_claps),
                view.string(R.string.product_bs_subtitle_claps),
                null,
                deviceProducts,
                view.getState().billingClient,
                onClapsBottomInitialized,
                null,
                ProductType.CLAPS
            )
        }
    }
}
