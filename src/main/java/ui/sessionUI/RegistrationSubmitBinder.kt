/*
 * Handles a registration submit that is paired with the current profile photo state. While the
 * photo is still loading, it only shows a wait toast. Otherwise it reads the form into publisher
 * or basic registration data, chosen by the publisher switch, and hands that to
 * startConditionsActivity. The photo URL comes only from a photo with a value; in every other case
 * it is empty.
 */
package ui.sessionUI

import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Switch

import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.getString
import common.extensions.toast

import com.konektr.android.R

import core.ApiError
import core.ArticleDraftPhoto
import core.RegistrationData

import java.util.Calendar

/**
 * publisherBirthday gives the birthday millis, and sharedPreferences gives the ambasadorId.
 * articleId is only used in the basic branch.
 */
class RegistrationSubmitBinder(private val registration: View, private val ambassadorId: String, private val publisherBirthday: Calendar, private val sharedPreferences: SharedPreferences, private val articleId: String?) : (NestedScope, Pair<Unit, State<ApiError, DataBundle<ArticleDraftPhoto>>>) -> Unit {

    /**
     * The first element of the pair is Unit and is never read; only the photo state decides the
     * path.
     */
    override fun invoke(scope: NestedScope, it: Pair<Unit, State<ApiError, DataBundle<ArticleDraftPhoto>>>) {
        when (val photo = it.second) {
            is State.Loading -> registration.context.toast(registration.context.getString(R.string.registration_wait_till_upload_completes))
            else -> {

                // A Value with a null url gives "", and Null or any other non-loading state gives
                // "" as well.
                val url = (if (photo is State.Value) photo.value.data.url else "") ?: ""
                // This debug log is the only place ambassadorId is used in this binder.
                Log.d("Ambasador Id Reg", ambassadorId)
                // The publisher switch picks the payload. In the basic branch a missing or
                // non-numeric articleId becomes null.
                val registrationData = if (registration.findViewById<Switch>(R.id.register_to_be_publisher_switch).isChecked)
                    // The fifth argument is null. Only instagram is trimmed; the other fields go
                    // in as typed. ambasadorId comes from the "ambasadorId" preference parsed as
                    // an Int, so "42" gives 42, and "abc" or a missing key gives null.
                    RegistrationData.PublisherRegistrationData(
                        url,
                        registration.findViewById<EditText>(R.id.edit_nickname).getString(),
                        registration.findViewById<EditText>(R.id.register_mail).getString(),
                        registration.findViewById<EditText>(R.id.register_password).getString(),
                        null,
                        name = registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).getString(),
                        lastname = registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).getString(),
                        birthday = publisherBirthday.timeInMillis,
                        instagram = registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_instagram).getString().trim(),
                        facebook = registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_facebook).getString(),
                        twitter = registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_twitter).getString(),
                        youtube = registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_youtube).getString(),
                        bio = registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).getString(),
                        ambasadorId = sharedPreferences.getString("ambasadorId", "")?.toIntOrNull(),
                        gender =  registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_gender).getString())
                    else
                        RegistrationData.BasicRegistrationData(
                            url,
                            registration.findViewById<EditText>(R.id.edit_nickname).getString(),
                            registration.findViewById<EditText>(R.id.register_mail).getString(),
                            registration.findViewById<EditText>(R.id.register_password).getString(),
                            articleId = articleId?.toIntOrNull())

                    // Reached for every state except Loading, so registration goes on without a
                    // photo when none was uploaded.
                    registration.startConditionsActivity(registrationData)
            }
        }
    }
}
