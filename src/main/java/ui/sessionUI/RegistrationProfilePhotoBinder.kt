/*
 * Maps the profile photo state onto the registration picture and its remove button. With no photo,
 * the picture shows the empty avatar and the remove button is hidden. A photo with a value is
 * loaded from its local URI, and both views fade in. While the photo is loading, the picture fades
 * out over 100. Any other state changes nothing.
 */
package ui.sessionUI

import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import app.common.extensions.load

import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.fadeIn
import common.extensions.fadeOut

import com.konektr.android.R

import core.ApiError
import core.ArticleDraftPhoto

/**
 * A plain function type over a scope and the photo state, so it can be passed as such a callback;
 * the scope is not read.
 */
class RegistrationProfilePhotoBinder(private val registration: View) : (NestedScope, State<ApiError, DataBundle<ArticleDraftPhoto>>) -> Unit {

    override fun invoke(scope: NestedScope, profilePhoto: State<ApiError, DataBundle<ArticleDraftPhoto>>) {
        when (profilePhoto) {

            is State.Null -> {
                registration.findViewById<ImageView>(R.id.register_profile_picture).setImageDrawable(
                    ContextCompat.getDrawable(registration.context, R.drawable.img_empty_avatar))
                registration.findViewById<CardView>(R.id.registration_picture_remove_iv).visibility = View.GONE
                // Fading in here undoes a fade-out left by an earlier Loading state.
                registration.findViewById<ImageView>(R.id.register_profile_picture).fadeIn()
            }

            is State.Value ->
            {
                // also loads into the same view that the chain then fades in.
                registration.findViewById<ImageView>(R.id.register_profile_picture).also { it.load(profilePhoto.value.data.localUri) }.fadeIn()
                // The Null branch hides this button with GONE at once rather than fading it out.
                registration.findViewById<CardView>(R.id.registration_picture_remove_iv).fadeIn()
            }

            is State.Loading -> registration.findViewById<ImageView>(R.id.register_profile_picture).fadeOut(100)

            else -> {}
        }
    }
}
