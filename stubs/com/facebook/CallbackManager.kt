// Stand-in for Facebook's CallbackManager: no Facebook activity answers here, so no activity result
// is one of its own; a login reaches the callback only through LoginManager.completeLogIn.
package com.facebook

import android.content.Intent

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}
