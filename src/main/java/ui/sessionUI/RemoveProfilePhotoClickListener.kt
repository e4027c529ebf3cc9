/*
 * A click sends RemoveProfilePhoto through the registration view's send.
 */
package ui.sessionUI

import android.view.View

import core.UserMsg
import core.send

class RemoveProfilePhotoClickListener(private val registration: View) : View.OnClickListener{
    override fun onClick(v: View?) {
        registration.send(UserMsg.RemoveProfilePhoto)
    }
}
