/*
 * Startup routing helpers: a Firebase dynamic link is read for its article, presenter, ref,
 * redeems and filter query values. The filter choices are sent as ArticlesMsg messages, and the
 * affiliate ids are written to the "Affiliate" preferences. The current session then decides
 * between the login/register screen and home, with an article or order history screen opened on
 * top when the link asks for one. putRefUserId turns the presenter and ref strings into numbers
 * for the stored publisher reference. triggerRebirth restarts the app from its launcher activity
 * in a new task and ends the current process.
 */
package ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log

import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase

import common.takeOne

import core.ArticleId
import core.ArticlesMsg
import core.Gender
import core.PublisherReference
import core.Session
import core.gson
import core.getState
import core.putPublisherReference
import core.send

import ui.articlesUI.startArticleDetailActivity
import ui.homeUI.startHomeActivity
import ui.sessionUI.StartLoginRegister
import ui.statisticsUI.OrderHistoryActivity

/**
 * Reads the Firebase dynamic link, saves its affiliate values to the "Affiliate" preferences, then
 * routes on the session. onDone runs after routing; on failure the error is logged and routing
 * uses the session alone.
 */
fun handleDynamicLink(intent: Intent, activity: Activity, onDone: () -> Unit) {

    Firebase.dynamicLinks
        .getDynamicLink(intent)
        .addOnSuccessListener(activity) { pendingDynamicLinkData: PendingDynamicLinkData? ->
            var destinationArticleId: String? = null
            var ambassadorId: String? = null
            var presenterId: String? = null
            var redeems: Boolean = false
            // Get deep link from result (may be null if no link is found)
            var deepLink: Uri? = null
            // When no link came with the intent, every value stays null or false, and the session
            // routing below still runs with nothing extra.
            if (pendingDynamicLinkData != null) {
                deepLink = pendingDynamicLinkData.link
                deepLink?.let {
                    destinationArticleId = it.getQueryParameter("articleId")
                    ambassadorId = it.getQueryParameter("ambasadorId")
                    presenterId  = it.getQueryParameter("presenterId")

                    val ref = it.getQueryParameter("ref")
                    // Only the presence of redeems matters; any value, even an empty one, sets it
                    // to true.
                    redeems = it.getQueryParameter("redeems") != null


                    // filter holds JSON read into FilterWrapper; each category id string goes
                    // through toInt, which throws for non-numeric text, and valueOf needs gender
                    // to match a Gender constant name exactly.
                    val dLinkfilter = it.getQueryParameter("filter")
                    dLinkfilter?.let { str ->
                        val fw =
                            gson.fromJson(str, FilterWrapper::class.java)
                        fw.categories.forEach { categoryId ->
                            activity.send(
                                ArticlesMsg.SelectFilterCategoryIds(
                                    categoryId.toInt()
                                )
                            )
                        }
                        activity.send(
                            ArticlesMsg.UpdateSelectedGender(
                                Gender.valueOf(
                                    fw.gender
                                )
                            )
                        )
                    }

                    val prefs = activity.getSharedPreferences("Affiliate", Context.MODE_PRIVATE)
                    val edit = prefs.edit()

                    // Only non-empty values are written, so a value saved earlier remains when a
                    // later link leaves that parameter out.
                    if (!ambassadorId.isNullOrEmpty()) {
                        edit.putString("ambasadorId", ambassadorId)
                    }
                    if (!destinationArticleId.isNullOrEmpty()) {
                        edit.putString("articleId", destinationArticleId)
                    }
                    if (!presenterId.isNullOrEmpty()) {
                        edit.putString("presenterId", presenterId)

                        // A ref is stored only together with a presenter id, because the reference
                        // is keyed by that presenter; this call goes through prefs, not through
                        // edit.
                        if (!ref.isNullOrEmpty()) {
                            putRefUserId(prefs, presenterId!!, ref)
                        }
                    }

                    // commit writes synchronously on this thread, and its boolean result is not
                    // checked.
                    edit.commit()
                }
            }

            // The session callback reads these copies, which are taken once parsing has finished.
            var destinationId: String? = destinationArticleId

            var onSuccessPresenterId = presenterId
            val willRedeem = redeems
            // Example: a link with articleId=42&presenterId=7&ref=9&redeems saves articleId "42"
            // and presenterId "7" and stores reference 9 under presenter 7. For a logged-in
            // session it then opens home with 7, then the detail of article 42 and, for a
            // Publisher session, OrderHistoryActivity.
            activity.getState().session.takeOne {
                when (it) {
                    is Session.Undefined -> {
                        activity.startActivity(
                            Intent(
                                activity,
                                StartLoginRegister::class.java
                            )
                        )
                    }
                    else -> {
                        if (onSuccessPresenterId != null) {
                            // toLong throws NumberFormatException when presenterId is not numeric,
                            // and this call sits outside the try block below.
                            startHomeActivity(activity, onSuccessPresenterId!!.toLong())
                        } else {
                            startHomeActivity(activity)
                        }

                        // Article screens start after home, so they open on top of it; an
                        // exception here is printed rather than passed on, and onDone still runs.
                        try {
                            val link = intent.data
                            if (link != null) {
                                // The launching intent's own data, apart from the dynamic link,
                                // opens an article when its host equals DeepLink.articles.name and
                                // its first path segment gives the id.
                                val type = link.host

                                if (DeepLink.articles.name == type) {
                                    link.pathSegments.getOrNull(0)?.let {
                                        activity.startArticleDetailActivity(
                                            ArticleId(it)
                                        )
                                    }

                                }
                            }

                            Log.d("ArticleId", "Inside: ${destinationArticleId}")

                            if (destinationId != null) {
                                activity.startArticleDetailActivity(ArticleId(destinationId!!))
                            }

                            // Order history opens only for a Publisher session whose link carried
                            // redeems.
                            if (it is Session.Publisher && willRedeem) {
                                OrderHistoryActivity.start(activity, 1)
                            }
                        } catch (t: Throwable) {
                            t.printStackTrace()
                        }
                    }
                }

                onDone()
            }
        }
        .addOnFailureListener(activity) { e ->
            Log.w("START", "getDynamicLink:onFailure", e)
            // Same session routing as the success path, but with no link data.
            activity.getState().session.takeOne {
                if (it is Session.Undefined) {
                    activity.startActivity(Intent(activity, StartLoginRegister::class.java))
                } else {
                    startHomeActivity(activity)
                }
                onDone()
            }
        }
}

/**
 * Both strings must be numeric, because toLong throws otherwise; the reference is saved with null
 * as its second value.
 */
fun putRefUserId(
    sharedPreferences: SharedPreferences,
    presenterId: String,
    refUserId: String
) {
    sharedPreferences.putPublisherReference(
        presenterId.toLong(),
        PublisherReference(refUserId.toLong(), null)
    )
}

/**
 * The !! throws when the package has no launch intent, so the package needs a launcher activity.
 */
fun triggerRebirth(context: Context, intent: Intent) {
    val launchIntent =
        context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    // makeRestartActivityTask clears the task and makes the launcher activity its root; the
    // caller's extras are copied over and ENV_SELECTOR is forced to false.
    val mainIntent = Intent.makeRestartActivityTask(launchIntent.component)
    mainIntent.putExtras(intent)
    mainIntent.putExtra("ENV_SELECTOR", false)
    context.startActivity(mainIntent)
    // The process exits right after the start request, so the relaunch begins with fresh process
    // state.
    Runtime.getRuntime().exit(0)
}
