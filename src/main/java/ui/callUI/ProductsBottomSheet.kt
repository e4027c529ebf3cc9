/*
 * Builds purchase-related dialogs as View extensions: product bottom sheets, a payment success
 * dialog and two gender pickers. The two deprecated functions fill a sheet from a product list the
 * caller passes in. createProductBottomSheet instead binds to app state streams: first the payment
 * method, then the product list for it. A chosen product goes either to the Play Billing flow or
 * to a payment URL that is opened in PaymentGateActivity. After a purchase status or URL is
 * handled, a clear message is sent to reset that state, and most dialogs return early unless the
 * hosting activity is far enough in its lifecycle.
 */
package ui.callUI

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.lifecycle.Lifecycle

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import com.konektr.android.R

import common.RecyclerAdapter
import common.RecyclerListView
import common.State
import common.showErrorToast
import common.whenAttached
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.finish
import common.extensions.inflate
import common.extensions.snack
import common.extensions.string

import core.AppProductWithSku
import core.CallMsg
import core.Gender
import core.ProductType
import core.UserMsg
import core.send
import core.state

import io.reactivex.subjects.PublishSubject

import ui.profileUI.PaymentGateActivity
import ui.profileUI.showProductItem

/**
 * Populate the bottom sheet with the product list
 */
@Deprecated("User View.createProductBottomSheet instead")
fun View.initFewCreditsBottomSheet(
        titleText: String,
        subtitleText: String?,
        continueButtonText: String?,
        productDetailsList: List<AppProductWithSku>,
        onProductClicked: (product: AppProductWithSku) -> Unit,
        onContinueClicked: () -> Unit,
        productType: ProductType,
        onDismissWithoutAction: (() -> Unit)? = null
) : BottomSheetDialog {
    // The dialog is created before the view so that the item, button and close handlers below can
    // capture it and dismiss it.
    val dialog = BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme)
    val view = inflate(R.layout.dialog_product_purchase) {
        this.findViewById<ImageView>(R.id.product_payment_type_iv)
            .setImageResource(when(productType){
                ProductType.CREDIT-> R.drawable.ic_payment
                ProductType.CLAPS -> R.drawable.ic_profile_claps_32dp
                else -> R.drawable.ic_premium_purchase
            })
        val recycler = this.findViewById<RecyclerListView>(R.id.purchasing_recycler)
        // The cast requires the layout's RecyclerListView to carry a RecyclerAdapter, and a
        // different adapter type throws ClassCastException here.
        with(recycler.adapter as RecyclerAdapter) {
            // Each product is paired with its list index. A tap resets selectedItemPos to -1 and
            // dismisses the sheet before onProductClicked runs, so the purchase flow starts with
            // the sheet already gone.
            recycler.show(productDetailsList.mapIndexed { index, product ->
                showProductItem(product, index, productType, this) { product ->
                    selectedItemPos = -1
                    dialog.dismiss()
                    onProductClicked(product)
                }
            })
        }

        this.findViewById<TextView>(R.id.product_purchase_title_tw).text = titleText
        this.findViewById<TextView>(R.id.product_purchase_subtitle_tw).text = subtitleText

        val callButton = this.findViewById<CardView>(R.id.product_purchase_submit_bt)
        // With a null continueButtonText the button is hidden, leaving only the product items and
        // the close icon as ways to act.
        callButton.beVisibleIf(continueButtonText != null)
        this.findViewById<TextView>(R.id.call_few_credits_cancel_or_call).text = continueButtonText
        callButton.setOnClickListener {
            onContinueClicked()
            dialog.dismiss()
        }
        // dismiss() does not fire the cancel listener, so the close icon calls
        // onDismissWithoutAction itself. Product taps and the continue button also use dismiss(),
        // so they never trigger it.
        this.findViewById<ImageView>(R.id.call_few_dismiss).setOnClickListener {
            dialog.dismiss()
            onDismissWithoutAction?.invoke()
        }
    }
    // Back press and outside touch cancel the dialog, which is the other route to
    // onDismissWithoutAction.
    dialog.setOnCancelListener {
        onDismissWithoutAction?.invoke()
    }
    dialog.setContentView(view)
    // The sheet is expanded on show because its design_bottom_sheet container only exists once the
    // dialog has been laid out. If it is not found, the sheet keeps its default state.
    dialog.setOnShowListener { dialogIf ->
        val bottomSheetDialogIf = dialogIf as BottomSheetDialog
        val bottomSheetIf = bottomSheetDialogIf.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheetIf != null) {
            BottomSheetBehavior.from(bottomSheetIf).setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }
    return dialog
}

/**
 * The dialog is not cancelable, so the OK button is the only way to close it. It dismisses the
 * dialog before running the callback, which by default calls finish().
 */
fun View.showPaymentSuccessDialog(onPossitiveClick: () -> Unit = { finish() }) {
    // A payment's result comes to onActivityResult while the activity is started, just before it
    // resumes. When the activity is not even started nothing is shown, the refresh messages are
    // not sent, and the callback never runs.
    if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
        return
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_payment_successful, null)
    val dialog = AlertDialog.Builder(context)
        .setView(view)
        .setCancelable(false)
        .create()
    // The default window background is made transparent so only the inflated layout's own drawing
    // is visible.
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    view.findViewById<CardView>(R.id.dialog_payment_success_button_ok)?.setOnClickListener {
        dialog.dismiss()
        onPossitiveClick()
    }
    // The profile and credit refreshes are sent every time the dialog is shown, whether or not OK
    // is ever pressed.
    send(UserMsg.LoadCurrentUserProfile)
    send(CallMsg.LoadCredits)
    dialog.show()
}
/**
 * This requires RESUMED, which is stricter than the success dialog's STARTED check. Each of the
 * three options dismisses the dialog and then reports its Gender.
 */
fun View.showGenderFilter(onPossitiveClick: (Gender) -> Unit = { finish() }) {
    if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        return
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_genderfilter, null)
    val dialog = AlertDialog.Builder(context)
        .setView(view)
        .setCancelable(false)
        .create()
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    view.findViewById<FrameLayout>(R.id.gender_all)?.setOnClickListener {
        dialog.dismiss()
        onPossitiveClick(Gender.ALL)
    }
    view.findViewById<FrameLayout>(R.id.gender_male)?.setOnClickListener {
        dialog.dismiss()
        onPossitiveClick(Gender.MALE)
    }
    view.findViewById<FrameLayout>(R.id.gender_female)?.setOnClickListener {
        dialog.dismiss()
        onPossitiveClick(Gender.FEMALE)
    }
    // This also makes the dialog cancelable again, undoing setCancelable(false). Back press and
    // outside touch then close it without calling onPossitiveClick.
    dialog.setCanceledOnTouchOutside(true)
    dialog.show()
}
/**
 * This offers only FEMALE and MALE, with no ALL. It stays non-cancelable, so picking one of the
 * two is the only way to close it.
 */
fun View.showGenderInputDialog(onPossitiveClick: (Gender) -> Unit = { finish() }) {
    if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
        return
    val view = LayoutInflater.from(context).inflate(R.layout.gender_input_dialog, null)
    val dialog = AlertDialog.Builder(context)
        .setView(view)
        .setCancelable(false)
        .create()
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    view.findViewById<TextView>(R.id.gender_female)?.setOnClickListener {
        dialog.dismiss()
        onPossitiveClick(Gender.FEMALE)
    }
    view.findViewById<TextView>(R.id.gender_male)?.setOnClickListener {
        dialog.dismiss()
        onPossitiveClick(Gender.MALE)
    }
    dialog.show()
}

/**
 * The sheet is emitted on bottomSheetDialogReadySubject instead of being returned. A
 * PublishSubject does not replay, so the caller must subscribe before calling this.
 */
@Deprecated("User View.createProductBottomSheet instead")
fun View.populatePaymentBottomSheet(
        titleText: String,
        subtitleText: String?,
        continueButtonText: String?,
        appProducts: List<AppProductWithSku>,
        billingClient: BillingClient,
        bottomSheetDialogReadySubject: PublishSubject<BottomSheetDialog>,
        onBottomSheetContinueSubject: PublishSubject<Unit>?,
        productType: ProductType
){
    val bottomSheetDialog = initFewCreditsBottomSheet(
        titleText = titleText,
        subtitleText = subtitleText,
        continueButtonText = continueButtonText,
        productDetailsList = appProducts,
        onProductClicked = { itemToPurchase ->
            if (itemToPurchase.skuDetail != null) {
                // A product with Play SKU details goes straight to the Google Play billing flow.
                billingClient.launchBillingFlow(
                    activity,
                    BillingFlowParams.newBuilder().setSkuDetails(itemToPurchase.skuDetail).build()
                )
            } else {
                // Without SKU details, a payment URL is requested for the product's uuid instead.
                send(UserMsg.LoadPaymentUrl(itemToPurchase.product.uuid))
            }
        },
        onContinueClicked = {
            onBottomSheetContinueSubject?.onNext(Unit)
        },
        productType = productType
    )
    bottomSheetDialogReadySubject.onNext(bottomSheetDialog)
}

/**
 * The sheet loads its own data from state instead of taking a product list. onDismiss is attached
 * as a dismiss listener, so it runs however the sheet closes, including after a product tap or the
 * button.
 */
fun View.createProductBottomSheet(
        title: String,
        message: String,
        productType: ProductType,
        buttonText: String? = null,
        onButtonClicked: () -> Unit = {},
        onDismiss: () -> Unit = {}
): BottomSheetDialog {
    val dialog = BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme)
    // The billing client is read once when the sheet is built, and every later product tap uses
    // that same instance.
    val billingClient = state.billingClient
    val view = inflate(R.layout.dialog_product_purchase) {
        whenAttached {
            // distinctUntilChanged stops a repeated identical payment method result from reloading
            // products. Null requests the method, Value loads products for it and productType,
            // Failure shows a toast, and other states are ignored.
            bind(this@inflate.state.paymentMethod.distinctUntilChanged()) { methodResult ->
                when (methodResult) {
                    is State.Null -> this@inflate.send(UserMsg.LoadPaymentMethod)
                    is State.Value -> this@inflate.send(UserMsg.LoadProducts(methodResult.value.data, productType))
                    is State.Failure -> showErrorToast(methodResult, this@inflate)
                    else -> Unit
                }
            }
            // Every Value rebuilds the whole list. A tap dismisses the sheet and then routes the
            // product to billing or a payment URL, as in the deprecated path.
            bind(this@inflate.state.appProducts) { products ->
                when (products) {
                    is State.Value -> {
                        val recycler = this@inflate.findViewById<RecyclerListView>(R.id.purchasing_recycler)
                        with(recycler.adapter as RecyclerAdapter) {
                            recycler.show(products.value.data.appProducts.mapIndexed { index, product ->
                                showProductItem(product, index, productType, this) { itemToPurchase ->
                                    selectedItemPos = -1
                                    dialog.dismiss()
                                    if (itemToPurchase.skuDetail != null) {
                                        billingClient.launchBillingFlow(
                                            this@inflate.activity,
                                            BillingFlowParams.newBuilder().setSkuDetails(itemToPurchase.skuDetail).build()
                                        )
                                    } else {
                                        this@inflate.send(UserMsg.LoadPaymentUrl(itemToPurchase.product.uuid))
                                    }
                                }
                            })
                        }
                    }
                    is State.Failure -> showErrorToast(products, this@inflate)
                    else -> Unit
                }
            }
            // skip(1) drops the first emission, so only statuses emitted after this binding starts
            // show the success dialog or the failure snack.
            bind(this@inflate.state.purchasingStatus.skip(1)) { purchaseState ->
                when (purchaseState) {
                    is State.Value -> {
                        // Passing an empty callback replaces the default finish() so the activity
                        // stays open after OK. ClearPurchaseConfirming then resets the status once
                        // it has been handled.
                        this@inflate.showPaymentSuccessDialog { }
                        this@inflate.send(UserMsg.ClearPurchaseConfirming)
                        this@inflate.send(CallMsg.LoadCredits)
                    }
                    is State.Failure -> {
                        this@inflate.snack(this@inflate.string(R.string.failed_to_validate_purchase))
                        this@inflate.send(UserMsg.ClearPurchaseConfirming)
                    }
                    else -> Unit
                }
            }
            bind(this@inflate.state.purchaseUrl) { url ->
                when (url) {
                    is State.Value -> {
                        // The gate is started for a result with request code 10, so its outcome
                        // comes back through the hosting activity's onActivityResult.
                        this@inflate.activity.startActivityForResult(
                            Intent(this@inflate.context, PaymentGateActivity::class.java).apply {
                                putExtra("konektr.EXTRA_PAYMENT_GATE_URL", url.value.data.url)
                            },
                            10
                        )
                        // The URL is cleared right after launching, so the state is reset once the
                        // gate has been opened.
                        this@inflate.send(UserMsg.ClearPaymentUrl)
                    }
                    is State.Failure -> {
                        this@inflate.snack("Failed to create purchase")
                        this@inflate.send(UserMsg.ClearPaymentUrl)
                    }
                    else -> Unit
                }
            }
        }
        this.findViewById<ImageView>(R.id.product_payment_type_iv)
            .setImageResource(when(productType){
                ProductType.CREDIT-> R.drawable.ic_payment
                ProductType.CLAPS -> R.drawable.ic_profile_claps_32dp
                else -> R.drawable.ic_premium_purchase
            })
        this.findViewById<TextView>(R.id.product_purchase_title_tw).text = title
        this.findViewById<TextView>(R.id.product_purchase_subtitle_tw).text = message

        val callButton = this.findViewById<CardView>(R.id.product_purchase_submit_bt)
        // As in the deprecated sheet, a null buttonText hides the button entirely.
        callButton.visibility = if(buttonText == null) View.GONE else View.VISIBLE
        this.findViewById<TextView>(R.id.call_few_credits_cancel_or_call).text = buttonText
        callButton.setOnClickListener {
            onButtonClicked()
            dialog.dismiss()
        }
        // The close icon only dismisses the sheet, and any follow-up runs through the onDismiss
        // listener set below.
        this.findViewById<ImageView>(R.id.call_few_dismiss).setOnClickListener {
            dialog.dismiss()
        }
    }
    dialog.setContentView(view)
    dialog.setOnDismissListener { onDismiss() }
    // The expanded state is set on the behavior directly before the sheet is shown, rather than
    // waiting for a show listener as the deprecated version does.
    dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    return dialog
}
