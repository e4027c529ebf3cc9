/*
 * Runs the edit-profile screen: once the view is attached it fills the form from the current user
 * profile, checks each field as the user types and sends an update message when the enabled
 * continue button is pressed. The profile stream fills the fields and puts one filter per shown
 * field into the top-level shownFields list. Text watchers re-run those filters and switch between
 * the grey and white continue buttons. The white button combines the latest picture state and
 * profile into either a full or a basic update, and the update result either finishes the activity
 * or shows an error toast. Picture state flows from the profile, the upload result and the remove
 * button into profilePictureSubject, which drives the avatar view.
 */
package ui.profileUI

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast

import app.common.extensions.load
import app.common.extensions.loadRes

import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R

import common.DataBundle
import common.State
import common.State.Failure
import common.State.Loading
import common.State.Value
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.fadeIn
import common.extensions.fadeOut
import common.extensions.finish
import common.extensions.intentString
import common.extensions.isFacebookUser
import common.extensions.isInstagramUser
import common.extensions.isTwitterUser
import common.extensions.isYoutubeUser
import common.extensions.parentView
import common.extensions.string
import common.extensions.toast
import common.isErrorCode
import common.whenAttached

import core.ApiError
import core.User
import core.UserId
import core.UserMsg
import core.UserType
import core.gson
import core.send
import core.state

import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject

import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_edit_profile.view.*

import ui.addArticleUI.photoGallery

/**
 * The user id is written as a JSON string extra, and editProfileView parses it back with the same
 * gson instance.
 */
fun Activity.startEditProfileActivity(userId: UserId? = null) {
	val intent = Intent(this, EditProfileActivity::class.java)
	intent.putExtra(EditProfileActivity.USER_ID_EXTRA, gson.toJson(userId))
	startActivity(intent)
}


fun View.editProfileView() = whenAttached {
	val userId: UserId? = gson.fromJson(intentString(EditProfileActivity.USER_ID_EXTRA), UserId::class.java)

	val toolbar = edit_profile_toolbar
	toolbar.setNavigationOnClickListener { finish() }

	//user's birthday
	val publisherBirthday = Calendar.getInstance()
	val ivProfilePic = edit_profile_profile_picture
	ivProfilePic.setOnClickListener {
		photoGallery(EditProfileActivity.PHOTO_GALLERY_REQUEST_CODE)
	}
	send(UserMsg.LoadRedeemCurrencies)

	val removeIv = edit_profile_picture_remove_iv
	removeIv.setOnClickListener {
		// An empty picture value means no picture: the binder below shows the empty avatar, and a
		// later save sends "" as the image rather than falling back to the profile image.
		profilePictureSubject.onNext(Value(""))
	}

	// The grey button is visible only while some filter fails, so clicking it writes every field's
	// error message at once.
	edit_profile_button_continue_grey.setOnClickListener {
		checkInputs()
	}

	profilePictureSubject.bind {
		// Loading hides both views while an upload runs; an empty value, a failure or a null state
		// all show the placeholder avatar.
		when(it){
			is State.Loading -> {
				ivProfilePic.fadeOut()
				removeIv.fadeOut()
			}
			is State.Value -> {
				if (it.value.isEmpty()){
					removeIv.beGone()
					ivProfilePic.loadRes(R.drawable.img_empty_avatar)
				} else {
					removeIv.fadeIn()
					ivProfilePic.fadeIn()
					ivProfilePic.load(it.value)
				}

			}
			else -> {
				removeIv.beGone()
				ivProfilePic.loadRes(R.drawable.img_empty_avatar)

			}
		}
	}

	// withLatestFrom drops clicks until both the picture subject and the profile stream have
	// emitted at least once.
	edit_profile_button_continue_white.clicks().withLatestFrom(profilePictureSubject, state.currentUserProfile).bind {
		val picture = it.second
		val profile = it.third as State.Value<DataBundle<User>>

		// A save is refused while a photo upload is still running, so a half-uploaded picture is
		// never sent.
		if (picture is State.Loading){
			context.toast(context.getString(R.string.registration_wait_till_upload_completes))
			return@bind
		}
		if (profile.value.data.userType == UserType.PUBLISHER) {
            // With picture Value("a.jpg") the url is "a.jpg"; with a Failure or Null picture it
            // falls back to the profile image, then to "".
            val url = (picture as? State.Value<String>)?.value ?: profile.value.data.image ?: ""
            val userName = edit_nickname.text.toString()
			val updatedUser = profile.value.data.copy(
                username = userName,
                image = url,
                bio = edit_profile_bio.text.toString(),
                firstname = edit_profile_name.text.toString(),
                lastname = edit_profile_lastname.text.toString(),
                instagram = edit_profile_instagram.text.toString(),
                facebook = edit_profile_facebook.text.toString(),
                twitter = edit_profile_twitter.text.toString(),
                youtube = edit_profile_youtube.text.toString(),
                birthday = publisherBirthday.timeInMillis,
                gender = edit_profile_gender.text.toString()
			)
			send(UserMsg.UpdateUser(updatedUser))
		}
		else{
            val url = (picture as? State.Value<String>)?.value ?: profile.value.data.image ?: ""
            send(UserMsg.UpdateBasicUser(url, edit_nickname.text.toString()))
		}
	}

	//if the job state is value/completed state, finish activity
	state.profileUpdate.skip(1).bind {
		progress_overlay.beVisibleIf(it is State.Loading)

		if (it is State.Value) {
			// Reloads the current profile before closing so that subscribers to the profile state
			// receive the saved data.
			send(UserMsg.LoadCurrentUserProfile)
			finish()
		} else if (it is State.Failure) {
			// Codes 400, 401, 403, 409 and 500 get their own messages; any other failure shows the
			// generic unknown-error text.
			Toast.makeText(context,
					if (it.value.isErrorCode(400))
						context.string(R.string.error_parameter_has_incorrect_format)
					else if (it.value.isErrorCode(401))
						context.string(R.string.error_not_authorized)
					else if (it.value.isErrorCode(403))
						context.string(R.string.error_user_not_publisher)
                    else if (it.value.isErrorCode(409))
                        context.string(R.string.error_username_already_exists)
					else if (it.value.isErrorCode(500))
						context.string(R.string.global_internal_server_error)
					else context.string(R.string.global_unknown_error),
					Toast.LENGTH_LONG
			).show()
		}
	}

	// An upload value with a null url becomes "", which shows the empty avatar; other states are
	// forwarded unchanged.
	state.registrationProfilePhoto.bind { profilePhoto ->
		val picture = when(profilePhoto) {
			is Value -> {
				Value(profilePhoto.value.data.url ?: "")
			}
			is Loading -> profilePhoto
			is Failure -> profilePhoto
			is State.Null -> profilePhoto
		}

		profilePictureSubject.onNext(picture)
	}

	state.currentUserProfile.bind {
		when(it){
			is State.Value -> {
				// A missing image becomes "", which the picture binder shows as the empty avatar.
				profilePictureSubject.onNext(Value(it.value.data.image ?: ""))
				// Cleared on each profile emission so that repeated emissions do not add duplicate
				// entries for the same fields.
				shownFields.clear()
				if(it.value.data.userType == UserType.PUBLISHER){
					// For publishers, empty YouTube, Facebook and Twitter names pass, but
					// Instagram must satisfy isInstagramUser even when empty; gender is filled in
					// but never checked.
					shownFields.addAll(listOf(
							edit_nickname to Filter {
								if (it.isNotEmpty()) null
								else context.string(R.string.error_required_field)
							},
							edit_profile_name to Filter {
								if (it.isNotEmpty()) null
								else context.string(R.string.error_required_field)
							},
							edit_profile_lastname to Filter {
								if (it.isNotEmpty()) null
								else context.string(R.string.error_required_field)
							},
							edit_profile_instagram to Filter {
								if (it.isInstagramUser) null
								else context.getString(R.string.error_enter_valid_username, "Instagram")
							},
							edit_profile_birthday to Filter {
								if (it.isNotEmpty()) null
								else context.string(R.string.error_required_field)
							},
							edit_profile_youtube to Filter {
								if (it.isEmpty() || it.isYoutubeUser) null
								else context.getString(R.string.error_enter_valid_username, "Youtube")
							},
							edit_profile_facebook to Filter {
								if (it.isEmpty() || it.isFacebookUser) null
								else context.getString(R.string.error_enter_valid_username, "Facebook")
							},
							edit_profile_twitter to Filter {
								if (it.isEmpty() || it.isTwitterUser) null
								else context.getString(R.string.error_enter_valid_username, "Twitter")
							},
							edit_profile_bio to Filter {
								if (it.isNotEmpty()) null
								else context.string(R.string.error_required_field)
							}
					))
                    val birthday = it.value.data.birthday
                    // A null birthday leaves the calendar at the current time, and that time is
                    // shown and saved.
                    if (birthday != null){
                        publisherBirthday.time = Date(birthday)
                    }

					// Writing the formatted date into the birthday field also makes its
					// required-field filter pass.
					setEditProfileBirthdayPicker(publisherBirthday)
					edit_nickname.setText(it.value.data.username)
					edit_profile_name.setText(it.value.data.firstname)
					edit_profile_lastname.setText(it.value.data.lastname)
					edit_profile_instagram.setText(it.value.data.instagram)
					edit_profile_youtube.setText(it.value.data.youtube)
					edit_profile_facebook.setText(it.value.data.facebook)
					edit_profile_twitter.setText(it.value.data.twitter)
					edit_profile_bio.setText(it.value.data.bio)
					edit_profile_gender.setText(it.value.data.gender)
				}
				else{
					// Non-publishers only edit the nickname, and its filter always returns null,
					// so the white button shows.
					shownFields.add(
							edit_nickname to Filter {
								null
							}
					)
					edit_nickname.setText(it.value.data.username)
				}
				shownFields.forEach {
					// The TextInputLayout sits two parents up from the EditText, and the row made
					// visible is one level above it.
					it.first.parentView?.parentView?.parentView?.beVisible()

					(it.first.tag as? TextWatcher)?.let { old -> it.first.removeTextChangedListener(old) }
					it.first.tag = object : TextWatcher {
						override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
						}

						override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
						}

						// Every edit re-runs that field's filter, writes the message (or null to
						// clear it) into its TextInputLayout and then re-evaluates the continue
						// button.
						override fun afterTextChanged(s: Editable) {
							val text = s.toString()

							(it.first.parentView?.parentView as TextInputLayout).error = it.second.filter(text)
							setUpdateButton()
						}
					}
					it.first.addTextChangedListener(it.first.tag as TextWatcher)
				}
				// Sets the initial button state once setText has filled the fields.
				setUpdateButton()
			}
			else -> {
			}
		}
	}
}

/**
 * The picker changes the shared calendar in place, so the save handler reads the chosen date
 * without any further wiring.
 */
fun View.setEditProfileBirthdayPicker(publisherBirthday: Calendar) {
	val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
		publisherBirthday.set(Calendar.YEAR, year)
		publisherBirthday.set(Calendar.MONTH, monthOfYear)
		publisherBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth)
		// Locale.US keeps the month abbreviation in English, for example 1990, month 2, day 5
		// becomes "05 Mar 1990", since Calendar months start at 0.
		val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
		edit_profile_birthday.setText(sdf.format(publisherBirthday.time))
	}
	val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
	edit_profile_birthday.setText(sdf.format(publisherBirthday.time))
	edit_profile_birthday.setOnClickListener {
		// The dialog opens on the calendar's current year, month and day.
		DatePickerDialog(activity, date, publisherBirthday.get(Calendar.YEAR), publisherBirthday.get(Calendar.MONTH), publisherBirthday.get(Calendar.DAY_OF_MONTH)).show()
	}
}

/**
 * A BehaviorSubject at top level, so new subscribers get the latest picture state and every screen
 * using this code shares it.
 */
val profilePictureSubject: BehaviorSubject<State<ApiError, String>> = BehaviorSubject.create()

//Add the views to be shown to this
val shownFields = mutableListOf<Pair<EditText, Filter>>()

/**
 * Only writes error messages; it does not save or change which continue button is visible.
 */
fun View.checkInputs(){
	shownFields.forEach {
		(it.first.parentView?.parentView as TextInputLayout).error = it.second.filter(it.first.text.toString())

	}
}
/**
 * A field counts as having an error when its filter returns a message; with an empty shownFields
 * list no field fails, so the white button shows.
 */
fun View.setUpdateButton(){
	val hasError = shownFields.any { it.second.filter(it.first.text.toString()) != null }
	if(hasError){
		edit_profile_button_continue_grey.beVisible()
		edit_profile_button_continue_white.beGone()
	}
	else{
		edit_profile_button_continue_white.beVisible()
		edit_profile_button_continue_grey.beGone()
	}
}
