/*
 * Builds the account registration form on a View and checks its fields: nickname, mail, password
 * and its repeat, plus name, last name, birthday, bio and social handles for the publisher
 * section. Text watchers call setRegisterButtons on every edit. That re-runs the silent checks
 * (the areXCorrectlyFilledIn functions) and sets the visibility of the white continue button and
 * the grey one. Focus listeners set or clear a field's error only when it loses focus. The control
 * functions set an error on the first failing field, scroll to it and focus it. The birthday
 * Calendar is shared between the date picker and the submit binder.
 */
package ui.sessionUI

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import androidx.core.view.isVisible
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beGoneIf
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.isFacebookUser
import common.extensions.isInstagramUser
import common.extensions.isTwitterUser
import common.extensions.isYoutubeUser
import common.extensions.string
import common.whenAttached
import core.UserMsg
import core.send
import core.state
import io.reactivex.rxkotlin.withLatestFrom
import kotlinx.android.synthetic.main.register_publisher_info.view.*
import kotlinx.android.synthetic.main.registration.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref

private const val DEFAULT_REDEEM_CURRENCY = "USD"

/**
 * Wires the whole form once. The Calendar, the Ref flag and the preference values are created
 * first because the listeners and binders below capture them.
 */
fun View.registration() = whenAttached {
    // Values come from the private "Affiliate" preferences file. articleId keeps the nullable type
    // of getString and is passed on as is, unlike ambassadorId below.
    val sharedPreferences = context.getSharedPreferences("Affiliate", Context.MODE_PRIVATE)
    val articleId = sharedPreferences.getString("articleId", "")
    // A missing value becomes "", so the submit binder never logs null.
    val ambassadorId = sharedPreferences.getString("ambasadorId", "") ?: ""
    // Set when the publisher section is toggled, so the next layout pass scrolls to it once
    val registerTouched = Ref.BooleanRef()
    // Starts at the current date and time, so the picker opens on today until a date is picked.
    // The same instance goes to the submit binder, so the binder sees whatever the picker last
    // wrote into it.
    val publisherBirthday = Calendar.getInstance()

    // Sent once per setup, before any listener is wired.
    send(UserMsg.LoadRedeemCurrencies)

    // Back navigation finishes the hosting activity without submitting anything.
    register_toolbar.setNavigationOnClickListener {
        activity.finish()
    }

    // Removing the photo makes the bind below hide the remove button again.
    registration_picture_remove_iv.setOnClickListener(RemoveProfilePhotoClickListener(this@registration))

    register_profile_picture.setOnClickListener(PhotoGalleryClickListener(this@registration))

    register_add_profile_picture.setOnClickListener(SecondPhotoGalleryClickListener(this@registration))

    // Watchers keep the continue buttons in step with each edit. The focus listeners installed
    // next only change error text when a field loses focus.
    setBasicRegisterTextChangesListeners()

    setBasicRegisterFocusChangesListeners()

    setRegisterBirthdayPicker(publisherBirthday)

    // The grey button is shown while the form is incomplete. Tapping it runs the field checks and
    // moves focus to the first bad field.
    register_button_continue_grey.setOnClickListener(PublisherSwitchClickListener(this@registration))

    register_publisher_info.register_gender.setOnClickListener(GenderClickListener(this@registration))

    // A global layout listener fires on every layout pass, including those caused by typing or by
    // error text appearing. The flag limits the scroll to the first pass after a toggle. If the
    // publisher section is now visible, the scroll goes to the switch row; if it was hidden, the
    // scroll returns to edit_input_frame.
    register_publisher_info.viewTreeObserver.addOnGlobalLayoutListener {
        if (register_publisher_info.isVisible && registerTouched.element) {
            register_scroll.smoothScrollTo(0, register_to_be_publisher.top)
        } else if (registerTouched.element) {
            register_scroll.smoothScrollTo(0, edit_input_frame.top)
        }
        // The flag is cleared on every pass, so later layouts leave the scroll position alone
        // until the next toggle sets it again.
        registerTouched.element = false
    }

    // The toggle listener receives the same Ref, so it can arm the scroll in the layout listener
    // above.
    register_to_be_publisher.setOnClickListener(PublisherSwitchToggleClickListener(registerTouched, this@registration))

    // withLatestFrom drops taps made before registrationProfilePhoto has emitted, and otherwise
    // pairs each tap with the photo held at that moment. The form goes on to the conditions screen.
    bind(
        register_button_continue_white
            .clicks()
            .withLatestFrom(state.registrationProfilePhoto),
        RegistrationSubmitBinder(this@registration, ambassadorId, publisherBirthday, sharedPreferences, articleId))

    // Feeds the current registration photo to the form's picture views whenever it changes.
    bind(state.registrationProfilePhoto, RegistrationProfilePhotoBinder(this@registration))
}

/**
 * Each watcher only calls setRegisterButtons from afterTextChanged. The text itself is read again
 * inside the checks, so a keystroke re-validates all four basic fields, not just the edited one.
 */
fun View.setBasicRegisterTextChangesListeners() {
    edit_nickname.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })

    register_mail.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    })

    register_password.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


        }

    })

    register_password_again.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    })
}

/**
 * Errors change only when focus leaves a field. While the user is still typing, an old error stays
 * in place until the field is left again.
 */
fun View.setBasicRegisterFocusChangesListeners() {
    edit_nickname.setOnFocusChangeListener { _, hasFocus ->
        if(edit_nickname.text.length == 0 && !hasFocus) {
            edit_nickname_input.error = string(R.string.enter_nick)
        }else if(edit_nickname.text.length > 0 && !hasFocus) {
            edit_nickname_input.error = ""
        }
    }

    register_mail.setOnFocusChangeListener { _, hasFocus ->
        if(register_mail.text.length == 0 || !Patterns.EMAIL_ADDRESS.matcher(register_mail.string).matches()) {
            if(!hasFocus) {
                register_mail_input.error = string(R.string.enter_mail)
            }
        }else if(register_mail.text.length > 0) {
            if(Patterns.EMAIL_ADDRESS.matcher(register_mail.string).matches()) {
                if(!hasFocus) {
                    register_mail_input.error = ""
                }

            }
        }
    }

    // This applies the same rule as the control and silent checks: at least 6 characters plus the
    // digit and case test. For example, "abc12" fails on length, "Abcdef" fails for lack of a
    // digit, and "Abcde1" passes.
    register_password.setOnFocusChangeListener { _, hasFocus ->
        if(register_password.text.length == 0 || register_password.text.length < 6 || !isStringPasswordCorrect(register_password.string)) {
            if(!hasFocus) {
                register_password_input.error = string(R.string.correct_password_format)
            }
        }else if(register_password.text.length > 0 && register_password.text.length >= 6) {
            if(isStringPasswordCorrect(register_password.string)) {
                if(!hasFocus) {
                    register_password_input.error = ""
                }
            }
        }
    }

    // The comparison is made only when this field loses focus. Editing the first password
    // afterwards does not refresh this error until the repeat field is left again; the button
    // state is still kept right by the watchers.
    register_password_again.setOnFocusChangeListener { _, hasFocus ->
        if(register_password_again.text.length == 0 || register_password.string != register_password_again.string) {
            if(!hasFocus) {
                register_password_again_input.error = string(R.string.correct_password_again_format)
            }
        }else if(register_password_again.text.length > 0) {
            if(register_password.string == register_password_again.string) {
                if(!hasFocus) {
                    register_password_again_input.error = ""
                }
            }
        }
    }
}

/**
 * These watchers do the same for the publisher fields: each edit re-runs setRegisterButtons, which
 * also applies the publisher checks while the switch is checked.
 */
fun View.setPublisherRegisterTextChangesListeners() {
    register_publisher_info.register_name.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })

    register_publisher_info.register_lastname.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })

    register_publisher_info.register_birthday.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()

            // The birthday error is updated on every text change rather than on focus loss. That
            // way a date written by the picker's setText clears the error at once.
            val registerDates = register_publisher_info.register_birthday.text

            if(registerDates.isEmpty()) {
                register_publisher_info.register_birthday_input.error = string(R.string.enter_birthday)
            }else if(registerDates.isNotEmpty()) {
                register_publisher_info.register_birthday_input.error = ""
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })

    register_publisher_info.register_bio.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })

    register_publisher_info.register_facebook.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })

    register_publisher_info.register_instagram.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })

    register_publisher_info.register_youtube.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })

    register_publisher_info.register_twitter.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val data = s.toString()
            setRegisterButtons()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    })
}

/**
 * Name, last name and bio follow the nickname pattern: empty on focus loss sets an error, and any
 * text clears it. For Facebook, YouTube and Twitter, an empty field counts as valid and the error
 * is reset to null.
 */
fun View.setPublisherRegisterFocusChangesListeners() {
    register_publisher_info.register_name.setOnFocusChangeListener { _, hasFocus ->
        if(register_publisher_info.register_name.text.length == 0 && !hasFocus) {
            register_publisher_info.register_name_input.error = string(R.string.enter_name)
        }else if(register_publisher_info.register_name.text.length > 0 && !hasFocus) {
            register_publisher_info.register_name_input.error = ""
        }
    }

    register_publisher_info.register_lastname.setOnFocusChangeListener { _, hasFocus ->
        if(register_publisher_info.register_lastname.text.length == 0 && !hasFocus) {
            register_publisher_info.register_lastname_input.error = string(R.string.enter_lastname)
        }else if(register_publisher_info.register_lastname.text.length > 0 && !hasFocus) {
            register_publisher_info.register_lastname_input.error = ""
        }
    }

    register_publisher_info.register_bio.setOnFocusChangeListener { _, hasFocus ->
        if(register_publisher_info.register_bio.text.isEmpty() && !hasFocus) {
            register_publisher_info.register_bio_input.error = string(R.string.enter_bio)
        }else if(register_publisher_info.register_bio.text.isNotEmpty() && !hasFocus) {
            register_publisher_info.register_bio_input.error = ""
        }
    }

    register_publisher_info.register_facebook.setOnFocusChangeListener { _, hasFocus ->
        if(!hasFocus) {
            if(register_publisher_info.register_facebook.text.isNotEmpty() && !register_publisher_info.register_facebook.text.toString().isFacebookUser) {
                register_publisher_info.register_facebook_input.error =  context.getString(R.string.error_enter_valid_username, "Facebook")
            }else {
                register_publisher_info.register_facebook_input.error = null
            }
        }
    }

    register_publisher_info.register_youtube.setOnFocusChangeListener { _, hasFocus ->
        if(!hasFocus) {
            if(register_publisher_info.register_youtube.text.isNotEmpty() && !register_publisher_info.register_youtube.text.toString().isYoutubeUser) {
                register_publisher_info.register_youtube_input.error = context.getString(R.string.error_enter_valid_username, "Youtube")
            }else {
                register_publisher_info.register_youtube_input.error = null
            }
        }
    }

    // Instagram has no empty-text exemption, so an empty handle is judged by isInstagramUser
    // alone. arePublisherRegisterDatesCorrectlyFilledIn treats this field the same way.
    register_publisher_info.register_instagram.setOnFocusChangeListener { _, hasFocus ->
        if(!hasFocus) {
            if(!register_publisher_info.register_instagram.text.toString().isInstagramUser) {
                register_publisher_info.register_instagram_input.error = context.getString(R.string.error_enter_valid_username, "Instagram")
            }else {
                register_publisher_info.register_instagram_input.error = null
            }
        }
    }

    register_publisher_info.register_twitter.setOnFocusChangeListener { _, hasFocus ->
        if(!hasFocus) {
            if(register_publisher_info.register_twitter.text.isNotEmpty() && !register_publisher_info.register_twitter.text.toString().isTwitterUser) {
                register_publisher_info.register_twitter_input.error = context.getString(R.string.error_enter_valid_username, "Twitter")
            }else {
                register_publisher_info.register_twitter_input.error = null
            }
        }
    }
}

/**
 * Runs on every keystroke in any watched field. With the switch checked, the basic and publisher
 * checks must both pass; otherwise only the basic checks decide. The white button goes through
 * beVisibleIf and the grey one through beGoneIf, each with the same condition.
 */
fun View.setRegisterButtons() {
    if(register_to_be_publisher_switch.isChecked) {
        register_button_continue_white.beVisibleIf(areBasicRegisterDatesCorrectlyFilledIn() && arePublisherRegisterDatesCorrectlyFilledIn())
        register_button_continue_grey.beGoneIf(areBasicRegisterDatesCorrectlyFilledIn() && arePublisherRegisterDatesCorrectlyFilledIn())
    }else {
        register_button_continue_white.beVisibleIf(areBasicRegisterDatesCorrectlyFilledIn())
        register_button_continue_grey.beGoneIf(areBasicRegisterDatesCorrectlyFilledIn())
    }
}

/**
 * Checks the fields in screen order and stops at the first failure. It sets that field's error,
 * clears the other three, scrolls and requests focus. Each scroll offset adds the heights of the
 * views above the field plus a fixed 24 + 16. For example, a bad mail with a 300 px card, a 48 px
 * add button and an 80 px nickname input scrolls to 300 + 48 + 80 + 40 = 468. When every check
 * passes, all four errors are cleared.
 */
fun View.controlBasicRegistrationDates() {
    if(edit_nickname.text.isEmpty()) {
        setBasicRegisterErrors(string(R.string.enter_nick), "", "", "")
        register_scroll.smoothScrollTo(0, registration_profile_picture_cardview.height + register_add_profile_picture.height + 24 + 16)
        edit_nickname.requestFocus()
        return
    }else if(register_mail.text.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(register_mail.string).matches()) {
        setBasicRegisterErrors("", string(R.string.enter_mail), "", "")
        register_scroll.smoothScrollTo(0, registration_profile_picture_cardview.height + register_add_profile_picture.height + edit_nickname_input.height + 24 + 16)
        register_mail.requestFocus()
        return
    }else if(register_password.text.isEmpty() || register_password.text.length < 6 || !isStringPasswordCorrect(register_password.string)) {
        setBasicRegisterErrors("", "", string(R.string.correct_password_format), "")
        register_scroll.smoothScrollTo(0, registration_profile_picture_cardview.height + register_add_profile_picture.height + edit_nickname_input.height + register_mail_input.height + 24 + 16)
        register_password.requestFocus()
        return
    }else if(register_password_again.text.isEmpty() || register_password.string != register_password_again.string) {
        setBasicRegisterErrors("", "", "", string(R.string.correct_password_again_format))
        register_scroll.smoothScrollTo(0, registration_profile_picture_cardview.height + register_add_profile_picture.height + edit_nickname_input.height + register_mail_input.height + register_password_input.height + 24 + 16)
        register_password_again.requestFocus()
        return
    }

    setBasicRegisterErrors("", "", "", "")
}

/**
 * Follows the same first-failure pattern as the basic control. Offsets are measured from the
 * bottom of register_to_be_publisher_text, adding the heights of the inputs above the failing
 * field. The bio offset also adds the Instagram input's height.
 */
fun View.controlPublisherRegistrationDates() {
    if(register_publisher_info.register_name.text.isEmpty()) {
        setPublisherRegisterErrors(string(R.string.enter_name), "", "", "")
        register_scroll.smoothScrollTo(0, register_to_be_publisher_text.bottom)
        register_publisher_info.register_name.requestFocus()
        return
    }else if(register_publisher_info.register_lastname.text.isEmpty()) {
        setPublisherRegisterErrors("", string(R.string.enter_lastname), "", "")
        register_scroll.smoothScrollTo(0, register_to_be_publisher_text.bottom + register_publisher_info.register_name_input.height)
        register_publisher_info.register_lastname.requestFocus()
        return
    }else if(register_publisher_info.register_birthday.text.isEmpty()) {
        setPublisherRegisterErrors("", "", string(R.string.enter_birthday), "")
        register_scroll.smoothScrollTo(0, register_to_be_publisher_text.bottom + register_publisher_info.register_name_input.height + register_publisher_info.register_lastname_input.height)
        register_publisher_info.register_birthday.requestFocus()
        return
    }else if(register_publisher_info.register_bio.text.isEmpty()) {
        setPublisherRegisterErrors("", "", "", string(R.string.enter_bio, "", "", "", ""))
        register_scroll.smoothScrollTo(0, register_to_be_publisher_text.bottom + register_publisher_info.register_name_input.height + register_publisher_info.register_lastname_input.height + register_publisher_info.register_birthday_input.height + register_publisher_info.register_instagram_input.height)
        register_publisher_info.register_bio.requestFocus()
        return
    }

    setPublisherRegisterErrors("", "", "", "")
}

/**
 * Runs the same checks in the same order as controlBasicRegistrationDates but has no side effects,
 * so it is safe to call on every keystroke. Both functions must be changed together to keep the
 * buttons and the error messages in agreement.
 */
fun View.areBasicRegisterDatesCorrectlyFilledIn(): Boolean {
    if(edit_nickname.text.isEmpty()) {
        return false
    }else if(register_mail.text.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(register_mail.string).matches()) {
        return false
    }else if(register_password.text.isEmpty() || register_password.text.length < 6 || !isStringPasswordCorrect(register_password.string)) {
        return false
    }else if(register_password_again.text.isEmpty() || register_password.string != register_password_again.string) {
        return false
    }

    return true
}

/**
 * Name, last name, birthday and bio must be non-empty. Instagram must pass isInstagramUser even
 * when empty. Facebook, Twitter and YouTube are checked only when they hold text.
 */
fun View.arePublisherRegisterDatesCorrectlyFilledIn(): Boolean {
    if(register_publisher_info.register_name.text.isEmpty()) {
        return false
    }else if(register_publisher_info.register_lastname.text.isEmpty()) {
        return false
    }else if(register_publisher_info.register_birthday.text.isEmpty()) {
        return false
    }else if(register_publisher_info.register_bio.text.isEmpty()) {
        return false
    }else if(!register_instagram.text.toString().isInstagramUser) {
        return false
    }else if(register_facebook.text.isNotEmpty() && !register_facebook.text.toString().isFacebookUser) {
        return false
    }else if(register_twitter.text.isNotEmpty() && !register_twitter.text.toString().isTwitterUser) {
        return false
    }else if(register_youtube.text.isNotEmpty() && !register_youtube.text.toString().isYoutubeUser) {
        return false
    }

    return true
}

/**
 * Every basic error is overwritten on each call, so passing "" for a field clears any earlier
 * message on it.
 */
fun View.setBasicRegisterErrors(nick: String, mail: String, password: String, passwordAgain: String) {
    edit_nickname_input.error = nick
    register_mail_input.error = mail
    register_password_input.error = password
    register_password_again_input.error = passwordAgain
}

/**
 * Works like setBasicRegisterErrors for the four required publisher fields. The social handle
 * errors are left untouched.
 */
fun View.setPublisherRegisterErrors(name: String, lastname: String, birthday: String, bio: String) {
    register_publisher_info.register_name_input.error = name
    register_publisher_info.register_lastname_input.error = lastname
    register_publisher_info.register_birthday_input.error = birthday
    register_publisher_info.register_bio_input.error = bio
}

// A password needs at least one digit, one upper-case and one lower-case letter
fun isStringPasswordCorrect(password: String): Boolean {
    // Each character counts toward at most one class, tested digit first, then upper case, then
    // lower case. Characters such as '_' or spaces count toward none. Length is not checked here;
    // callers test it separately.
    var hasDigit = false
    var hasUpperCase = false
    var hasLowerCase = false
    password.forEach {
        if(it.isDigit()) {
            hasDigit = true
        }else if(it.isUpperCase()) {
            hasUpperCase = true
        }else if(it.isLowerCase()) {
            hasLowerCase = true
        }

        // Returns as soon as all three classes have been seen. For example, "aB3x" returns true at
        // the third character, while "abc123" reaches the end and returns false.
        if(hasDigit && hasUpperCase && hasLowerCase) {
            return true
        }
    }
    return false
}

fun View.setRegisterBirthdayPicker(publisherBirthday: Calendar) {
    // The dialog's month is zero-based, like Calendar.MONTH, so the values are stored without
    // conversion. The hour and other time fields keep the values from Calendar.getInstance.
    val dateListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
        publisherBirthday.set(Calendar.YEAR, year)
        publisherBirthday.set(Calendar.MONTH, month)
        publisherBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        // With Locale.US, 5 March 1990 is written as "05 Mar 1990" whatever the device language
        // is. setText then triggers any watcher on the birthday field.
        val format = SimpleDateFormat("dd MMM yyyy", Locale.US)
        register_publisher_info.register_birthday.setText(format.format(publisherBirthday.time))
    }

    // Each tap builds a new dialog preset from the shared Calendar, so reopening it shows the last
    // picked date, or today before any pick.
    register_publisher_info.register_birthday.setOnClickListener {
        DatePickerDialog(activity, dateListener, publisherBirthday.get(Calendar.YEAR), publisherBirthday.get(Calendar.MONTH), publisherBirthday.get(Calendar.DAY_OF_MONTH)).show()
    }
}
