/*
 * Runs the screen where a user signs up as a publisher. startWannaBeCreatorActivity passes a
 * UserId as a JSON extra, and wannaBeCreatorView, once attached, requests redeem currencies and
 * wires the toolbar, birthday picker, gender dialog and validation listeners, with every form
 * field looked up inside the register_publisher_info container. Each edit re-runs
 * arePublisherCreatorDatesCorrectlyFilledIn through setRegisterButtons, which decides whether the
 * white (submit) or the grey continue card shows. The grey card only marks errors and scrolls; the
 * white card sends MakeMePublisher with the field texts and the birthday Calendar's millis. A
 * successful makeMePublisher state sends LogOutUser, and a successful logout opens login/register,
 * clears notifications, stores an Undefined session and finishes the activity.
 */
package ui.profileUI

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import common.State
import common.whenAttached
import common.extensions.activity
import common.extensions.beGoneIf
import common.extensions.beVisibleIf
import common.extensions.finish
import common.extensions.intentString
import common.extensions.isInstagramUser
import common.extensions.notificationManager
import common.extensions.preferences
import common.extensions.snack
import common.extensions.string
import core.UserId
import core.UserMsg
import core.RegistrationData
import core.Session
import core.UserType
import core.gson
import core.saveSession
import core.send
import core.state
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import ui.callUI.showGenderInputDialog
import ui.sessionUI.startLoginRegisterActivityAndShowPending

private const val DEFAULT_REDEEM_CURRENCY = "USD"

/**

Create an intent to start [WannaBeCreatorActivity]
with a [UserId] as an extra parameter

 */
fun Activity.startWannaBeCreatorActivity(userId: UserId? = null) =
        startActivity(Intent(this, WannaBeCreatorActivity::class.java).apply {
            // The UserId is serialised with gson, so a null userId is stored as the JSON text
            // null; the view decodes it with gson.fromJson under the same key.
            putExtra(EditProfileActivity.USER_ID_EXTRA, gson.toJson(userId))
            putExtra(EditProfileActivity.USER_ID_EXTRA, gson.toJson(userId))
        })

/**

Wire up view with data and controller for WannaBeCreatorActivity

 */
fun View.wannaBeCreatorView() {

    /** The following runs when the view is attached
     */
    whenAttached {
        // Decodes the JSON extra written by startWannaBeCreatorActivity under
        // EditProfileActivity.USER_ID_EXTRA.
        gson.fromJson(intentString(EditProfileActivity.USER_ID_EXTRA), UserId::class.java).let { userId ->

            // Load data
            send(UserMsg.LoadRedeemCurrencies)


            // Setup toolbar
            findViewById<Toolbar>(R.id.wannabe_profile_toolbar).setNavigationOnClickListener {
                finish()
            }
            // A single Calendar shared by reference: the date picker listener mutates it and the
            // white-card click reads its timeInMillis, so it holds the current time until a date
            // is picked.
            var publisherBirthday = Calendar.getInstance()
            setBirthdayPicker(publisherBirthday)
            // WannabeCreator fields control and textchanged listeners
            findViewById<CardView>(R.id.creator_button_continue_grey).setOnClickListener {
                // The grey card is shown while the form is incomplete; clicking it only marks the
                // first missing field and scrolls to it, it never submits.
                controlPublisherRegistrationDates()
            }
            var gender: EditText = findViewById<View>(R.id.register_publisher_info).findViewById(R.id.wannabe_gender)
            gender.setOnClickListener {
                Log.d("Gender Click", "gender click")
                // The handler captures this root view, so the dialog's choice lands in the
                // wannabe_gender field.
                showGenderInputDialog(GenderSelectionHandler(this@wannaBeCreatorView))

            }
            // Text watchers keep the two continue cards in sync after every edit, while focus
            // listeners show or clear per-field errors when a field loses focus.
            setPublisherRegisterTextChangesListeners()
            setPublisherRegisterFocusChangesListeners()
            // Click and text change contol listeners
            bind(findViewById<CardView>(R.id.creator_button_continue_white).clicks()) {
                Log.d("WannabeCreator", "Clicks")

                // Positional arguments in this order: name, last name, birthday millis, instagram,
                // bio, gender.
                send(UserMsg.MakeMePublisher(RegistrationData.UpgradeBasicData(
                        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).string,
                        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).string,
                        publisherBirthday.timeInMillis,
                        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_instagram).string,
                        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).string,
                                findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.wannabe_gender).string)))



            }

            // Control makeMePublisher call
            bind(state.makeMePublisher) { s ->
                if (s is State.Value) {
                    Log.d("Updated", "profile")
                    // Becoming a publisher is followed by a logout; the logout state handler below
                    // completes the flow.
                    send(UserMsg.LogOutUser)
                }

                }
            // Control logout call
            bind(state.logout) { s ->
                if (s is State.Value) {
                    // Opens login/register first, then clears notifications and resets the stored
                    // session to Undefined before finishing this activity.
                    startLoginRegisterActivityAndShowPending()
                        activity.notificationManager.cancelAll()
                        context.preferences.saveSession(Session.Undefined(UserType.UNDEFINED))
                        activity.finish()
                    } else if(s is State.Failure){
                    // On failure the screen stays open with a snackbar; states other than Value
                    // and Failure are ignored here.
                    snack(string(R.string.failed_to_logout))

                    }
                }
        }
    }
}


/**
 * Called after every edit in the watched fields; it evaluates the form check once for each card,
 * making the white card visible and the grey card gone when the check passes.
 */
fun View.setRegisterButtons() {
    findViewById<CardView>(R.id.creator_button_continue_white).beVisibleIf(arePublisherCreatorDatesCorrectlyFilledIn())
    findViewById<CardView>(R.id.creator_button_continue_grey).beGoneIf(arePublisherCreatorDatesCorrectlyFilledIn())

}

/**
 * Attaches one TextWatcher each to name, last name, birthday, bio and instagram, and each
 * afterTextChanged re-runs setRegisterButtons. Gender has no watcher, so picking a gender does not
 * change the buttons.
 */
fun View.setPublisherRegisterTextChangesListeners() {


    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            editable.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            editable.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })


    // The birthday field is filled by the date picker's setText, which also fires this watcher.
    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_birthday).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            editable.toString()
            setRegisterButtons()
            // An empty birthday gets the enter_birthday error, and any text clears it, so picking
            // a date removes the error.
            if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_birthday).text.isEmpty()) {
                findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_birthday_input).error = string(R.string.enter_birthday)
            } else if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_birthday).text.isNotEmpty()) {
                findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_birthday_input).error = ""

            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            editable.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_instagram).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            editable.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

/**
 * True only if name, last name, birthday and bio are non-empty and the instagram text passes
 * isInstagramUser. For example, with all four filled but an instagram text that fails that check,
 * it returns false and the grey card stays.
 */
fun View.arePublisherCreatorDatesCorrectlyFilledIn(): Boolean {
    if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).text.isNotEmpty() && findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).text.isNotEmpty() && findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_birthday).text.isNotEmpty() && findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).text.isNotEmpty() &&
            findViewById<EditText>(R.id.register_instagram).text.toString().isInstagramUser) {
        return true
    }
    return false
}

/**
 * Errors change only when a field loses focus (hasFocus false); gaining focus leaves any current
 * error as it is. Birthday has no focus listener here, because its text watcher sets its error.
 */
fun View.setPublisherRegisterFocusChangesListeners() {


    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).setOnFocusChangeListener { v, hasFocus ->
        if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).text.isEmpty() && !hasFocus) {
            findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_name_input).error = string(R.string.enter_name)
        } else if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).text.isNotEmpty() && !hasFocus) {
            findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_name_input).error = ""
        }
    }
    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).setOnFocusChangeListener { v, hasFocus ->
        if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).text.isEmpty() && !hasFocus) {
            findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_lastname_input).error = string(R.string.enter_lastname)
        } else if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).text.isNotEmpty() && !hasFocus) {
            findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_lastname_input).error = ""
        }
    }

    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).setOnFocusChangeListener { v, hasFocus ->
        if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).text.isEmpty() && !hasFocus) {
            findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_bio_input).error = string(R.string.enter_bio)
        } else if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).text.isNotEmpty() && !hasFocus) {
            findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_bio_input).error = ""
        }
    }

    // Instagram is validated with isInstagramUser rather than for emptiness, and a passing value
    // clears the error with null.
    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_instagram).setOnFocusChangeListener { v, hasFocus ->
        if (!hasFocus) {
            if (!(findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_instagram).text.toString().isInstagramUser)) {
                // The message is formatted with the platform name as its argument.
                findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_instagram_input).error = context.getString(R.string.error_enter_valid_username, "Instagram")
            } else {
                findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_instagram_input).error = null
            }
        }
    }


}

/**
 * The passed Calendar is changed in place, which is how the chosen date reaches the
 * MakeMePublisher call that holds the same instance.
 */
fun View.setBirthdayPicker(publisherBirthday: Calendar) {
    val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
        run {
            // DatePickerDialog's month is zero-based like Calendar.MONTH, so monthOfYear is stored
            // unchanged.
            publisherBirthday.set(Calendar.YEAR, year)
            publisherBirthday.set(Calendar.MONTH, monthOfYear)
            publisherBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        }
        // Locale.US keeps month abbreviations in English; for example 5 March 1990 is shown as 05
        // Mar 1990.
        val myFormat = "dd MMM yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        // Setting this text triggers the birthday TextWatcher, which clears the birthday error and
        // refreshes the continue cards.
        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_birthday).setText(sdf.format(publisherBirthday.time))
    }

    findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_birthday).setOnClickListener {
        // The picker opens at the date stored in the shared Calendar: today before any choice,
        // otherwise the last picked date.
        DatePickerDialog(activity, date, publisherBirthday.get(Calendar.YEAR),
                publisherBirthday.get(Calendar.MONTH),
                publisherBirthday.get(Calendar.DAY_OF_MONTH)).show()
    }
}


/**
 * Checks name, last name, birthday and bio in that order and stops at the first empty one. It sets
 * only that field's error, blanks the other three, scrolls toward the field and requests focus on
 * it. Instagram is not checked here, so with all four filled every one of the four errors is
 * cleared.
 */
fun View.controlPublisherRegistrationDates() {
    if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).text.isEmpty()) {
        setPublisherCreatorErrors(string(R.string.enter_name), "", "", "")
        findViewById<ScrollView>(R.id.wannabe_scroll).smoothScrollTo(0, 0)
        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_name).requestFocus()

    } else if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).text.isEmpty()) {
        setPublisherCreatorErrors("", string(R.string.enter_lastname), "", "")
        // The scroll target is the intro text's bottom plus the heights of the input layouts above
        // the field; for example, a bottom of 200 and a name layout height of 150 scroll to y 350.
        findViewById<ScrollView>(R.id.register_scroll).smoothScrollTo(0, findViewById<TextView>(R.id.wannabecreator_text).bottom + findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_name_input).height)
        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_lastname).requestFocus()
    } else if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_birthday).text.isEmpty()) {
        setPublisherCreatorErrors("", "", string(R.string.enter_birthday), "")
        findViewById<ScrollView>(R.id.register_scroll).smoothScrollTo(0, findViewById<TextView>(R.id.wannabecreator_text).bottom + findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_name_input).height
                + findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_lastname_input).height)
        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_birthday).requestFocus()
    } else if (findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).text.isEmpty()) {
        setPublisherCreatorErrors("", "", "", string(R.string.enter_bio, "", "", "", ""))
        // For bio the offset adds the name, last name, birthday and instagram layout heights to
        // the intro text's bottom.
        findViewById<ScrollView>(R.id.register_scroll).smoothScrollTo(0, findViewById<TextView>(R.id.wannabecreator_text).bottom + findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_name_input).height
                + findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_lastname_input).height
                + findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_birthday_input).height
                + findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_instagram_input).height)
        findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_bio).requestFocus()

    } else {
        setPublisherCreatorErrors("", "", "", "")


    }
}

/**
 * Fields without a problem get a blank string, so each call replaces all four errors at once; the
 * instagram error is not touched here.
 */
fun View.setPublisherCreatorErrors(name: String, lastname: String, birthday: String, bio: String) {
    findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_name_input).error = name
    findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_lastname_input).error = lastname
    findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_birthday_input).error = birthday
    findViewById<View>(R.id.register_publisher_info).findViewById<TextInputLayout>(R.id.register_bio_input).error = bio
}
