// Stand-in for Play Billing's SKU details: the product id and its formatted price. The stand-in
// store knows no SKUs, so only a test makes one.
package com.android.billingclient.api

class SkuDetails(val sku: String, val price: String)
