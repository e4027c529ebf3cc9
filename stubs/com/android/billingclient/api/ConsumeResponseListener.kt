// Stand-in for Play Billing's consume listener: the result and the consumed purchase token.
package com.android.billingclient.api

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}
