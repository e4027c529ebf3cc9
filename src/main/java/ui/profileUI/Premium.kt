/*
 * Builds a purchase screen for premium, claps or credit products on an attached view, choosing the
 * product type from the activity intent. The screen first sends LoadPaymentMethod. When a payment
 * method value arrives it sends LoadProducts, and the product results fill the recycler list, the
 * visibility flags and the active-purchase banner. The buy button launches Play billing when the
 * selected product has store SKU details, and otherwise requests a payment URL, which opens
 * PaymentGateActivity. Purchase validation results and payment URL results are each followed by a
 * clear message after they are handled.
 */
package ui.profileUI

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.google.android.material.tabs.TabLayout
import com.konektr.android.R
import common.RecyclerAdapter
import common.RecyclerListView
import common.State
import common.getMessage
import common.latestToPair
import common.showAs
import common.valueOrNull
import common.whenAttached
import common.extensions.activity
import common.extensions.beGoneIf
import common.extensions.beInvisibleIf
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.log
import common.extensions.snack
import common.extensions.string
import core.AppProductWithSku
import core.ProductType
import core.Session
import core.UserMsg
import core.send
import core.state
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.pager_claim_item.view.*
import kotlinx.android.synthetic.main.purchasing_list_item.view.*
import ui.InsetToolbar
import ui.callUI.showPaymentSuccessDialog

const val EXTRA_PREMIUM_ACTIVITY_TYPE = "konektr.EXTRA_PREMIUM_ACTIVITY_TYPE"
const val EXTRA_PREMIUM_USER_IMAGE = "konektr.EXTRA_PREMIUM_USER_IMAGE"
const val LANGUAGE_KEY = "language_key"
/**
 * Milliseconds between automatic advances of the claims pager, so five seconds.
 */
const val DISCLAIMER_PAGE_SKIP_DELAY = 5000L
/**
 * Request code passed with the PaymentGateActivity launch in premiumView.
 */
const val REQUEST_CODE_CARD_PAYMENT = 10
const val REQUEST_TRANSLATION_LANGUAGE = 12

/**
 * The product type travels as a serializable extra and is read back at the start of premiumView.
 */
fun Context.startPremiumActivity(productType: ProductType) =
    startActivity(Intent(this, PremiumActivity::class.java).putExtra(EXTRA_PREMIUM_ACTIVITY_TYPE, productType))

fun View.premiumView() = whenAttached {

    // A missing extra, or one that is not a ProductType, falls back to PREMIUM.
    val productType = activity.intent.getSerializableExtra(EXTRA_PREMIUM_ACTIVITY_TYPE) as? ProductType
        ?: ProductType.PREMIUM

    findViewById<InsetToolbar>(R.id.subscription_toolbar).setNavigationOnClickListener {
        activity.finish()
    }

    findViewById<InsetToolbar>(R.id.subscription_toolbar).setTitle(
        when (productType) {
            ProductType.PREMIUM -> R.string.buy_screen_premium
            ProductType.CLAPS -> R.string.buy_screen_claps
            ProductType.CREDIT -> R.string.buy_screen_credits
        })

    // The auto-skip callback runs only after initViewPager has assigned the adapter, so
    // pagerAdapter is already set here.
    initViewPager(productType) {
        // Auto Skip
        val pagerAdapter = findViewById<ViewPager>(R.id.purchasing_claims_viewpager).adapter

        bind(Observable.interval(DISCLAIMER_PAGE_SKIP_DELAY, TimeUnit.MILLISECONDS)) {
            // The modulo wraps the last page back to the first: with 3 pages, currentItem 2 gives
            // (2 + 1) % 3 = 0.
            findViewById<ViewPager>(R.id.purchasing_claims_viewpager).setCurrentItem((findViewById<ViewPager>(R.id.purchasing_claims_viewpager).currentItem + 1) % (pagerAdapter?.count ?: 0), true)
        }
    }

    // Products cannot load until a payment method exists, because LoadProducts takes its data.
    send(UserMsg.LoadPaymentMethod)

    // A Null payment method triggers another load, a Value requests the products for this screen's
    // type, and a Failure shows the no-result panel, whose action re-sends LoadPaymentMethod.
    bind(state.paymentMethod.latestToPair(state.session)){  (state, session) ->
        when(state){
            is State.Loading -> {

            }
            is State.Null -> {
                send(UserMsg.LoadPaymentMethod)
            }
            is State.Value -> {
                send(UserMsg.LoadProducts(state.value.data,productType))
            }
            is State.Failure -> {
                findViewById<ConstraintLayout>(R.id.subscription_no_result).beVisible()
            }
            else -> {

            }
        }


        // For a Premium session, the product list is hidden only on the premium screen; on claps
        // and credit screens it keeps its visibility.
        if(session is Session.Premium){
            findViewById<RecyclerListView>(R.id.purchasing_recycler).beGoneIf(productType == ProductType.PREMIUM)
        }
    }

    // Only emissions whose first product has this screen's type pass the filter. An emission with
    // no first product yields null, which never equals productType, so it does not pass.
    bind(state.appProducts.filter{it.valueOrNull?.data?.appProducts?.firstOrNull()?.product?.type == productType }.latestToPair(state.session)){ (state , session) ->
        findViewById<FrameLayout>(R.id.subscription_loading).beVisibleIf(state == State.Loading)
        findViewById<ConstraintLayout>(R.id.subscription_no_result).beVisibleIf(state is State.Failure || (state is State.Value && state.value.data.appProducts.isEmpty()))
        // The button needs a non-empty product list plus either a Basic session or a non-premium
        // screen. For example, a Premium session on the CLAPS screen with products shows it, and
        // the same session on the PREMIUM screen hides it.
        findViewById<CardView>(R.id.subscription_button).beVisibleIf(state is State.Value && !state.value.data.appProducts.isEmpty() && session is Session.Basic ||
                state is State.Value && !state.value.data.appProducts.isEmpty() && productType != ProductType.PREMIUM)

        when(state){
            is State.Null -> {
                snack("null appproducts")
            }
            is State.Value -> {
                val appProducts = state.value.data.appProducts
                log(appProducts, "AppProducts")

                // The active-subscription banner applies only to the premium product type.
                if (productType == ProductType.PREMIUM) { setActivePurchases(state.value.data.appProducts)  }

                showAvailableProducts(
                    appProducts, this@premiumView.state.billingClient, productType
                )
            }
            is State.Failure -> snack(state.value.getMessage(context))
            else -> {}
        }
    }

    findViewById<TextView>(R.id.subscription_no_result_action).setOnClickListener {
        send(UserMsg.LoadPaymentMethod)
    }

    // skip(1) drops the first emission delivered on binding. After a success or failure is
    // handled, ClearPurchaseConfirming resets the status.
    bind(state.purchasingStatus.skip(1)){
        when(it){
            is State.Value -> {
                showPaymentSuccessDialog()
                send(UserMsg.ClearPurchaseConfirming)
            }
            is State.Failure -> {
                snack(string(R.string.failed_to_validate_purchase))
                send(UserMsg.ClearPurchaseConfirming)
            }
            else -> {}
        }
    }

    // The loading overlay follows this state. A received URL opens the payment gate for a result
    // and is then cleared, as is a failure.
    bind(state.purchaseUrl){ state ->
        findViewById<FrameLayout>(R.id.subscription_loading).beVisibleIf(state == State.Loading)
        when (state) {
            is State.Value -> {
                activity.startActivityForResult(Intent(context, PaymentGateActivity::class.java).putExtra("konektr.EXTRA_PAYMENT_GATE_URL", state.value.data.url), REQUEST_CODE_CARD_PAYMENT)
                send(UserMsg.ClearPaymentUrl)

            }
            is State.Failure -> {
                snack("Failed to create purchase")
                send(UserMsg.ClearPaymentUrl)
            }
            else -> {}
        }
    }
}

/**
 * Only the first product marked currentlyActive is shown. If none is active, the banner views are
 * left untouched.
 */
fun View.setActivePurchases(appProducts : List<AppProductWithSku>) {
    appProducts.firstOrNull { it.product.currentlyActive}?.let { appProduct ->
        findViewById<ConstraintLayout>(R.id.purchasing_active_purchase_layout).beVisible()

        findViewById<LinearLayout>(R.id.purchasing_active_purchase_label).beVisible()
        findViewById<TextView>(R.id.purchasing_active_label_text).text = appProduct.product.name
        // The store-localised SKU price is preferred, and the product's own price is used when
        // there are no SKU details.
        findViewById<TextView>(R.id.purchasing_active_price_text).text = appProduct.skuDetail?.price ?: appProduct.product.price
        findViewById<ImageButton>(R.id.purchasing_active_purchase_information).setOnClickListener { openStoreSubscription(appProduct.product.uuid) }
    }
}

/**
 * Picks the sales text array for the product type, creates one pager page per string, and then
 * invokes viewPagerReady.
 */
fun View.initViewPager(
    productType: ProductType,
    viewPagerReady: () -> Unit
) {
    val contents = when(productType){
        ProductType.PREMIUM -> context.resources.getStringArray(R.array.sales_premium)
        ProductType.CLAPS -> context.resources.getStringArray(R.array.sales_claps)
        ProductType.CREDIT -> context.resources.getStringArray(R.array.sales_credits)
    }
    // With autoRefresh true, the tab dots are linked before the adapter is assigned and follow the
    // adapter set below.
    findViewById<TabLayout>(R.id.purchasing_claims_tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.purchasing_claims_viewpager), true)

    findViewById<ViewPager>(R.id.purchasing_claims_viewpager).adapter = object : PagerAdapter() {
        // Each page's key is its own inflated view, so the check is identity with the object
        // returned from instantiateItem.
        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        override fun getCount() = contents.size

        // The view is inflated without attaching and then added by hand. The returned view is the
        // same object later handed to destroyItem for removal.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.pager_claim_item, container, false)
            view.pager_claim_textview.text = contents[position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) =
            (container as ViewPager).removeView(`object` as View)
    }

    viewPagerReady()
}

/**
 * The Play Store subscriptions deep link is tried first. If no activity handles the market scheme,
 * the web subscriptions page opens with the uuid as sku.
 */
private fun View.openStoreSubscription(uuid: String) {
    try {
        context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://account/subscriptions")))
    } catch (activityNotFound: ActivityNotFoundException) {
        context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?sku=${uuid}&package=com.konektr.android")))
    }
}

/**
 * Renders one row per product and preselects position 0. The buy button acts on whichever item the
 * adapter has selected when it is tapped.
 */
private fun View.showAvailableProducts(productDetailsList: List<AppProductWithSku>, billingClient: BillingClient, productType: ProductType) {
    val adapter = findViewById<RecyclerListView>(R.id.purchasing_recycler).adapter as RecyclerAdapter
    findViewById<RecyclerListView>(R.id.purchasing_recycler).show(productDetailsList.mapIndexed { index, productDetail -> showProductItem(productDetail, index, productType, adapter) })
    adapter.setSelectedItem(0)
    findViewById<CardView>(R.id.subscription_button).setOnClickListener {
        (adapter.selectedItem?.data as AppProductWithSku).apply {

            // run returns the billing result, so the elvis branch runs only when skuDetail is
            // null. In that case a server payment URL is requested, and the reply arrives through
            // the purchaseUrl binding.
            skuDetail?.run { // Product is Available in Play Store
                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(this).build()
                billingClient.launchBillingFlow(activity, flowParams)
            }
                ?: // Product is not available in playstore
            send(UserMsg.LoadPaymentUrl(product.uuid))
        }
    }
}

/**
 * Builds one list row. isSame treats two rows as the same item when their product ids match. The
 * highlight and indicator are computed from adapter.selectedItemPos at the time the row is bound.
 */
fun showProductItem(
    value: AppProductWithSku,
    position: Int,
    productType: ProductType,
    adapter: RecyclerAdapter,
    onItemClick: (AppProductWithSku) -> Unit = {}
) = R.layout.purchasing_list_item.showAs(value, isSame = { x, y ->
    if (x is AppProductWithSku && y is AppProductWithSku) {
        x.product.id == y.product.id
    } else {
        false
    }
}, show = {

    purchasing_item_icon.setImageResource(
        when (productType) {
            ProductType.PREMIUM -> R.drawable.ic_premium_purchase
            ProductType.CREDIT -> R.drawable.ic_credits_purchase
            else -> R.drawable.ic_profile_claps_32dp
        }
    )

    if(productType == ProductType.PREMIUM){
        // Removes the word Premium from the product name. For example, a name of "Premium 1 Month"
        // yields " 1 Month", so the label reads "price /  1 Month".
        val name = value.product.name.replace("Premium","")
        purchasing_item_label_text.text = "${value.product.price} / ${name}"
        purchasing_item_price_text.text = name

    }else{
        Log.d("ITEM CREDIT:",value.product.toString())
        Log.d("PRICE CREDIT",value.skuDetail?.price + " price:"+ value.product.price )
        // Non-premium rows prefer the store SKU price and fall back to the product price.
        purchasing_item_price_text.text = value.skuDetail?.price ?: value.product.price
        Log.d("Purchase_Item: ", value.product.name)
        purchasing_item_label_text.text = value.product.name
        // The bonus text is shown only when the product has at least one bonus package.
        purchasing_item_bundle_info_text.visibility = if(value.product.bonusPackages.isEmpty()) View.GONE else View.VISIBLE
        purchasing_item_bundle_info_text.text = value.product.getBonusPackageText(context)
    }


    purchasing_item_button.strokeColor = ContextCompat.getColor(
        context,
        if (adapter.selectedItemPos == position) {
            // The selected row gets a purple outline and every other row a white one.
            R.color.outline_purple
        } else {
            R.color.white
        }
    )

    purchasing_item_selected_indicator_icon.beInvisibleIf(adapter.selectedItemPos != position)

    purchasing_item_button.setOnClickListener {
        // onItemClick runs before the selection moves to this row.
        onItemClick(value)
        adapter.setSelectedItem(position)
    }
})
