// Stand-in for Play services' Google sign-in button: a plain FrameLayout the app puts a click
// listener on.
package com.google.android.gms.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SignInButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr)
