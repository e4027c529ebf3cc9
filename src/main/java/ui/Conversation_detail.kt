/*
 * Drives a one-to-one chat screen. Intent helpers open the activity with the other user's id, and
 * conversationDetailView reads that id back, asks for the conversation to load, and binds the app
 * state streams for messages, blocking, payments, products and sending to their binders.
 * setConversationContent wires the toolbar, the text box, the send button and the translation
 * toggle. The top-level translation flag and language code are shared by every screen in the
 * process, and sending runs through the translator only while that flag is on. The row builders
 * render sent, received, timestamp and load-more rows, and tryPublisherCall gates a call on audio
 * permission and credits.
 */
package ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.FORMAT_SHOW_DATE
import android.text.format.DateUtils.FORMAT_SHOW_TIME
import android.text.format.DateUtils.WEEK_IN_MILLIS
import android.text.format.DateUtils.getRelativeDateTimeString
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity

import app.common.extensions.load

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.RxPermissions

import common.DataBundle
import common.DataLoadMore
import common.latestToPair
import common.takeOne
import common.showAs
import common.State
import common.Update
import common.whenAttached
import common.extensions.beInvisibleIf
import common.extensions.beVisibleIf
import common.extensions.intentString
import common.extensions.activity
import common.extensions.log
import common.extensions.onClick
import common.extensions.snack
import common.extensions.string
import common.extensions.tint
import common.extensions.value

import core.send
import core.state
import core.ArticlePublisher
import core.ConversationMessage
import core.ConversationMsg
import core.ConversationUser
import core.Session
import core.UserId

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.rxkotlin.ofType
import io.reactivex.rxkotlin.withLatestFrom
import kotlin.jvm.internal.Ref

import ui.callUI.startCallActivity
import ui.publisherUI.startPublisherDetailActivity
import ui.statisticsUI.UserStatisticsActivity

/**
 * Extra key written by both intent builders and read back through intentString in
 * conversationDetailView, so all three must use this same constant.
 */
const val CONVERSATION_DETAIL_USER_ID = "conversation_detail_user_id"
/**
 * Process-wide mutable switch, read on every send tap, so a toggle persists across conversation
 * screens until the process ends.
 */
var isTranslationTurnedOn = false


private val buyPremiumDialog: PublishSubject<BottomSheetDialog> = PublishSubject.create()
/**
 * Global subjects: onPublisherCall fires when credits are too low for a call, and
 * onFewCreditBottomInitialized supplies the dialog that a low-credit call then shows.
 */
val onPublisherCall: PublishSubject<Unit> = PublishSubject.create()
val onStartCallSubject: PublishSubject<Unit> = PublishSubject.create()
val onFewCreditBottomInitialized: PublishSubject<BottomSheetDialog> =
    PublishSubject.create()

/**
 * Language code used as the translation target. Codes not matched in the language tables fall back
 * to English.
 */
var key: String = ""

fun Context.conversationDetailIntent(userId: UserId) =
    Intent(this, ConversationDetailActivity::class.java)
        .putExtra(CONVERSATION_DETAIL_USER_ID, userId.id)

/**
 * Unlike conversationDetailIntent, this starts the activity directly from the view's context
 * instead of returning the intent.
 */
fun View.startConversationDetailActivity(userId: UserId) {
    context.startActivity(
        Intent(context, ConversationDetailActivity::class.java).putExtra(
            CONVERSATION_DETAIL_USER_ID, userId.id
        )
    )
}

fun View.conversationDetailView() {
    whenAttached {
        findViewById<Toolbar>(R.id.conversation_detail_toolbar)
            .setNavigationOnClickListener {
                send(ConversationMsg.RefreshConversations)
                activity.finish()
            }


        findViewById<CardView>(R.id.conversation_detail_notification)
            .onClick { findViewById<CardView>(R.id.conversation_detail_notification).beVisibleIf(false) }

        // A missing extra yields null, and then the block below never runs, so nothing is loaded
        // or bound.
        val userId = intentString(CONVERSATION_DETAIL_USER_ID)?.let(::UserId)
        // Pages already shown, kept across emissions so paged and new messages merge.
        val messages = mutableListOf<ConversationMessage>()
        // Mutable holder handed to the main binder alongside the messages list; it starts out
        // null.
        val latestMessage = Ref.ObjectRef<ConversationMessage?>()

        userId?.also { id ->

            send(ConversationMsg.LoadConversationDetail(id))

            // Subscribes to state updates for just this one user id.
            state.userStateService.subscribeToUserStates(listOf(id.id))

            id.log("ConversationId")

            // withLatestFrom drops menu clicks that arrive before the first conversation detail
            // value, so the dialog always gets loaded data.
            bind(
                findViewById<ImageButton>(R.id.menu_bt)
                    .clicks()
                    .withLatestFrom(state.conversationDetail(id).value()),
                ConversationMenuDialogBinding(this@conversationDetailView, id)
            )

            // Only a finished block closes the screen; a failed one shows its error.
            bind(state.blockPublisher) {
                if (it is State.Value) {
                    send(ConversationMsg.RefreshConversations)
                    activity.finish()
                }
            }
            // A second binding on the same block stream, which routes failures to the error
            // handler while the one above handles success.
            bind(state.blockPublisher, ConversationErrorBinding(this@conversationDetailView))

            // Each emission of the detail stream reaches the binder together with the session,
            // which decides how rows and profile taps behave.
            bind(
                latestToPair(state.conversationDetail(id), state.session),
                ConversationDetailMainBinder(this@conversationDetailView, messages, id, latestMessage)
            )

            bind(
                latestToPair(state.paymentMethod, state.session),
                ConversationDetailPaymentMethodBinder(this@conversationDetailView)
            )

            // A low-credit signal is paired with the latest prepared dialog, and any signal sent
            // before a dialog was emitted is dropped.
            bind(onPublisherCall.withLatestFrom(onFewCreditBottomInitialized), ConversationDetailDialogBinder)

            bind(state.appProducts, ConversationDetailProductsBinder(this@conversationDetailView))

            // skip(1) ignores the first emitted status, so only later changes reach the purchase
            // binder.
            bind(state.purchasingStatus.skip(1), ConversationDetailPurchaseBinder(this@conversationDetailView))

            bind(state.purchaseUrl, ConversationDetailPaymentUrlBinder(this@conversationDetailView))

            bind(state.sendConversationMessage(id), SendStateHandler(this@conversationDetailView))
        }
    }
}

fun View.showProfile(currentSession: Session, userId: UserId) {
    // Basic and Premium sessions open the publisher profile, and every other session type opens
    // the user statistics screen.
    if (currentSession is Session.Basic || currentSession is Session.Premium) {
        startPublisherDetailActivity(userId)
    } else {
        UserStatisticsActivity.start(context, userId)
    }
}

fun View.setConversationContent(userName: String, userId: UserId, currentSession: Session) {
    findViewById<TextView>(
        R.id
            .conversation_detail_toolbar_title_tv
    ).text = userName
    findViewById<TextView>(
        R.id
            .conversation_detail_toolbar_title_tv
    ).setOnClickListener { showProfile(currentSession, userId) }

    // The send icon is highlighted only while there is text to send
    findViewById<EditText>(R.id.conversation_detail_text).addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(text: Editable) {
            text.toString()
            // Compares the untrimmed text, so the icon is tinted for any non-empty content.
            if (findViewById<EditText>(R.id.conversation_detail_text).string != "") {
                findViewById<ImageView>(R.id.conversation_detail_send).tint(R.color.textLila2)
            } else {
                findViewById<ImageView>(R.id.conversation_detail_send).tint(R.color.alpha)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })

    findViewById<CardView>(R.id.conversation_detail_send_button).setOnClickListener {
        // Sending needs non-blank trimmed text; a blank box only shows a snackbar and sends
        // nothing.
        if (findViewById<EditText>(R.id.conversation_detail_text).string.trim().isNotEmpty()) {
            if (isTranslationTurnedOn) {
                Log.d("Key", key)
                // Asynchronous path: the trimmed text is translated first, and SendTextHandler
                // receives the result once the translator task finishes.
                translateTextToEnglish(
                    key,
                    findViewById<EditText>(R.id.conversation_detail_text).string.trim(),
                    SendTextHandler(this, userId)
                )
            } else {
                sendMessage(userId, findViewById<EditText>(R.id.conversation_detail_text).string.trim())
            }
        } else {
            findViewById<CoordinatorLayout>(R.id.conversation_detail_coordinator)
                .snack(string(R.string.message_cannot_be_blank))
        }
    }

    findViewById<CardView>(R.id.conversation_detail_translation_button).setOnClickListener {
        // Flips the global flag and then restyles the icon: fully opaque with a blue tint when on,
        // half transparent with no filter when off.
        isTranslationTurnedOn = !isTranslationTurnedOn
        Log.d("isTranslationTurnedOn: ", isTranslationTurnedOn.toString())
        if (isTranslationTurnedOn) {
            findViewById<ImageView>(R.id.conversation_detail_translation_image).alpha = 1.0f
            findViewById<ImageView>(R.id.conversation_detail_translation_image)
                .setColorFilter(resources.getColor(R.color.blue_bell), PorterDuff.Mode.SRC_IN)
        } else {
            findViewById<ImageView>(R.id.conversation_detail_translation_image).alpha = 0.5f
            findViewById<ImageView>(R.id.conversation_detail_translation_image)
                .setColorFilter(null)
        }
    }

    findViewById<CardView>(R.id.conversation_detail_translation_button).setOnLongClickListener {
        // Long press opens the language picker, and request code 12 tags its result for the
        // activity. Returning true consumes the press, so a plain click does not also toggle
        // translation.
        activity.startActivityForResult(Intent(context, TranslateLanguages::class.java), 12)
        true
    }
}

/**
 * Fetches the English-to-lang model ahead of time so that a later translate call can run without
 * waiting. The language table must match the one in translateTextToEnglish, or the model
 * downloaded here would not be the one used there. The translator is closed on completion, whether
 * the download succeeded or failed.
 */
internal fun downloadModelBefore(lang: String) {
    val options = FirebaseTranslatorOptions.Builder()
        .setTargetLanguage(
            when (lang) {
                "af" -> FirebaseTranslateLanguage.AF
                "ar" -> FirebaseTranslateLanguage.AR
                "be" -> FirebaseTranslateLanguage.BE
                "cs" -> FirebaseTranslateLanguage.CS
                "de" -> FirebaseTranslateLanguage.DE
                "en" -> FirebaseTranslateLanguage.EN
                "es" -> FirebaseTranslateLanguage.ES
                "lt" -> FirebaseTranslateLanguage.LT
                "nl" -> FirebaseTranslateLanguage.NL
                "ru" -> FirebaseTranslateLanguage.RU
                "sk" -> FirebaseTranslateLanguage.SK
                else -> FirebaseTranslateLanguage.EN
            }
        )
        .setSourceLanguage(FirebaseTranslateLanguage.EN)
        .build()
    val translator = FirebaseNaturalLanguage.getInstance().getTranslator(options)
    translator.downloadModelIfNeeded()
        .addOnSuccessListener {
        }
        .addOnFailureListener { exception ->
            exception.printStackTrace()
        }
        .addOnCompleteListener { translator.close() }
}


private fun translateTextToEnglish(
    lang: String,
    text: String,
    callback: (String) -> Unit
) {
    // Source is fixed to English and the target comes from lang; for example "de" gives English to
    // German, and an unmatched code gives English to English.
    val options = FirebaseTranslatorOptions.Builder()
        .setTargetLanguage(
            when (lang) {
                "af" -> FirebaseTranslateLanguage.AF
                "ar" -> FirebaseTranslateLanguage.AR
                "be" -> FirebaseTranslateLanguage.BE
                "cs" -> FirebaseTranslateLanguage.CS
                "de" -> FirebaseTranslateLanguage.DE
                "en" -> FirebaseTranslateLanguage.EN
                "es" -> FirebaseTranslateLanguage.ES
                "lt" -> FirebaseTranslateLanguage.LT
                "nl" -> FirebaseTranslateLanguage.NL
                "ru" -> FirebaseTranslateLanguage.RU
                "sk" -> FirebaseTranslateLanguage.SK
                else -> FirebaseTranslateLanguage.EN
            }
        )
        .setSourceLanguage(FirebaseTranslateLanguage.EN)
        .build()
    val translator = FirebaseNaturalLanguage.getInstance().getTranslator(options)

    // Each call creates its own translator and closes it once the task completes, after the
    // success or failure listener has run.
    translator.translate(text)
        .addOnSuccessListener { translatedText -> callback(translatedText) }
        .addOnFailureListener {
            // On failure the callback still fires, receiving this fixed text in place of a
            // translation.
            callback("Failed to translate")
            it.printStackTrace()
        }
        .addOnCompleteListener { translator.close() }
}

fun View.sendMessage(userId: UserId, message: String) {
    // Only dispatches the message; tracking the send state happens through the
    // sendConversationMessage binding.
    send(ConversationMsg.SendConversationMessage(userId, message))
}

fun showSentMessage(message: ConversationMessage, grouped: Boolean) =
    R.layout.conversation_detail_message_sent.showAs(
        message,
        isSame = SentMessageMatcher
    ) {
        findViewById<TextView>(R.id.sent_message_text).text = message.text
        // Grouped messages hide the tick, so only ungrouped ones show it.
        findViewById<View>(R.id.sent_message_tick).beVisibleIf(!grouped)
    }

fun showTimestampMessage(message: ConversationMessage) =
    R.layout.conversation_detail_message_time.showAs(
        message.timestamp,
        isSame = SameTimestampMatcher
    ) {
        // With a one-day minimum and a one-week transition, times within the past week read as
        // relative days plus the time, such as yesterday at a given hour. Anything older shows an
        // absolute date and time.
        findViewById<TextView>(R.id.conversasion_detail_message_time_tv)
            .text =
            getRelativeDateTimeString(
                context,
                message.timestamp.ms,
                DAY_IN_MILLIS,
                WEEK_IN_MILLIS,
                FORMAT_SHOW_TIME or FORMAT_SHOW_DATE
            )
    }

fun showReceiveMessage(
    message: ConversationMessage,
    user: ConversationUser,
    grouped: Boolean,
    session: Session
) =
    R.layout.conversation_detail_message_receive.showAs(
        message,
        isSame = ReceivedMessageMatcher
    ) {
        // A non-empty image URL is loaded into the avatar, and an empty one falls back to the
        // placeholder avatar drawable.
        if (user.image != "") {
            findViewById<ImageView>(R.id.receive_message_user_image)
                .load(user.image)
        } else {
            findViewById<ImageView>(R.id.receive_message_user_image)
                .setImageResource(R.drawable.img_empty_avatar)
        }

        findViewById<ImageView>(R.id.receive_message_user_image)
            .onClick { showProfile(session, user.id) }

        // A grouped message hides both the avatar and the tick, so only ungrouped messages show
        // them.
        findViewById<ImageView>(R.id.receive_message_user_image)
            .beInvisibleIf(grouped)
        findViewById<View>(R.id.receive_message_tick)
            .beVisibleIf(!grouped)
        findViewById<TextView>(R.id.receive_message_text).text = message.text
    }


fun loadMoreConversationMessage(
    userId: UserId,
    data: DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>
) =
    R.layout.load_more.showAs {
        // Binding this row triggers the next page request, but only while no load is running and
        // the last one has not failed. After a failure, paging resumes only through the refresh
        // button below.
        if (data.loadMore !is Update.Running && data.loadMore !is Update.Failure) send(ConversationMsg.LoadMoreConversationDetail(userId))

        findViewById<ProgressBar>(R.id.load_more_progress)
            .beVisibleIf(data.loadMore == Update.Running)
        findViewById<LinearLayout>(R.id.load_more_error)
            .beVisibleIf(data.loadMore is Update.Failure)
        if (data.loadMore is Update.Failure) {
            findViewById<TextView>(R.id.load_more_text)
                .text = string(R.string.failed_load_more)
            findViewById<CardView>(R.id.load_more_refresh)
                .setOnClickListener(LoadMoreClickListener(this, userId))
        }
    }


/**
 * Asks for microphone permission and pairs the result with the latest loaded credits, since only
 * State.Value credit emissions pass. A permission result that arrives before any such credits
 * value is dropped, and takeOne handles just the first pair. Without permission, only a toast is
 * shown.
 */
internal fun View.tryPublisherCall(
    publisher: ArticlePublisher,
    onPublisherCall: PublishSubject<Unit>
): Disposable =
    RxPermissions(activity as FragmentActivity)
        .request(Manifest.permission.RECORD_AUDIO)
        .withLatestFrom(
            state.credits
                .ofType<State.Value<DataBundle<Int>>>()
        )
        .takeOne {
            Log.d("trying publisher call", "trying")
            val (permission, credits) = it
            permission.log("GRANTED")

            if (permission) {
                Log.d("credits", credits.value.data.toString())
                Log.d("Publisher CallTarrif", publisher.callTariff.toString())

                // Credits exactly equal to the tariff start the call.
                if (credits.value.data == publisher.callTariff) {
                    startCallActivity(publisher, credits.value.data)
                } else if (credits.value.data in 0..(1 * publisher.callTariff)) {
                    onPublisherCall.onNext(Unit)
                } else {
                    startCallActivity(publisher, credits.value.data)
                }
            } else {
                Toast.makeText(
                    context,
                    "Please allow audio permission to start a call",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
