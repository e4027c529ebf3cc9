/*
 * Builds two credit purchase bottom sheets from the loaded app products, using the billing client
 * held in the view's state. Both sheets share the add-credit title, the description and the CREDIT
 * product type. Each sheet is handed its own subject for the built dialog. Both sheets are rebuilt
 * on every Value emission.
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
import core.state
import io.reactivex.subjects.PublishSubject
import ui.callUI.populatePaymentBottomSheet

class ArticleDetailPaymentSheets(
    private val articleDetailView: View,
    private val onFewCreditBottomInitialized: PublishSubject<BottomSheetDialog>,
    private val onStartCallSubject: PublishSubject<Unit>,
    private val onFewCreditContentBottomInitialized: PublishSubject<BottomSheetDialog>
) : (NestedScope, State<out ApiError, DataBundle<AppProducts>>) -> Unit{

    override fun invoke(scope: NestedScope, products: State<out ApiError, DataBundle<AppProducts>>) {
        if (products is State.Value) {
            products.value.data.appProducts.also {

                // This is the only sheet given a start call label and onStartCallSubject.
                articleDetailView.populatePaymentBottomSheet(
                    articleDetailView.string(R.string.call_buy_add_credit),
                    articleDetailView.string(R.string.call_buy_desc),
                    articleDetailView.string(R.string.call_start_call),
                    it,
                    articleDetailView.state.billingClient,
                    onFewCreditBottomInitialized,
                    onStartCallSubject,
                    ProductType.CREDIT
                )

                // Passing null for the label and for the call subject builds a credit-only sheet,
                // reported through onFewCreditContentBottomInitialized.
                articleDetailView.populatePaymentBottomSheet(
                    articleDetailView.string(R.string.call_buy_add_credit),
                    articleDetailView.string(R.string.call_buy_desc),
                    null,
                    it,
                    articleDetailView.state.billingClient,
                    onFewCreditContentBottomInitialized,
                    null,
                    ProductType.CREDIT
                )
            }
        }
    }
}
