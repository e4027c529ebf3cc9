// Stand-in for Play services' ConnectionResult codes.
package com.google.android.gms.common

object ConnectionResult {
    const val SUCCESS = 0
}
