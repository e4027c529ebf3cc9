// Stand-in for Play Billing's result: a BillingClient.BillingResponseCode and a message.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "")
