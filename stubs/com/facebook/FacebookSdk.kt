// Stand-in for the Facebook SDK's setup: there is no Facebook service here, so there is nothing to
// set up.
package com.facebook

import android.content.Context

object FacebookSdk {
    @JvmStatic
    fun sdkInitialize(context: Context) {}
}
