/*
 * Logs the outcome of Google Play Billing connection events: a setup that finishes with any
 * response code other than OK is logged as an error with its debug message, and a service
 * disconnect is logged as info.
 */
package core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import common.logE
import common.extensions.logInfo

class BillingConnectionListener : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // A successful setup (response code OK) logs nothing.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            logE(billingResult.debugMessage, "BillingClient connection")
        }
    }

    override fun onBillingServiceDisconnected() {
        logInfo(this, "BillingClient connection")
    }
}
