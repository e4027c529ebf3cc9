package ui.profileUI

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.google.android.material.textfield.TextInputLayout
import com.konektr.android.R

import common.State

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import server.Backend
import server.array

import ui.homeUI.HomeActivity
import ui.sessionUI.StartLoginRegister
import ui.sessionUI.LoginActivity
import ui.articlesUI.seedNotes
import ui.articlesUI.texts

/** Jobs 30–43: the profile tab, its settings and the screens they open. */
class ProfileJobsTest : AppTest() {

    /** The home screen of the signed-in account, its profile loaded. */
    private fun home(email: String, password: String): HomeActivity = signIn<Activity>(email, password).let { it as? HomeActivity ?: nextOf() }
        .also { home -> until { home.findViewById<View>(R.id.user_profile_scroll).visibility == View.VISIBLE } }

    /** Opens the settings sheet of the profile and taps one of its rows. */
    private fun HomeActivity.setting(row: Int) {
        click(R.id.user_profile_settings_button)
        ShadowDialog.getLatestDialog().findViewById<View>(row).performClick()
        until { true }
    }

    // Job 30: a publisher's profile shows name, credits, followers and claps from the stand-in.
    @Test
    fun viewMyProfile() {
        val home = home("publisher@example.test", "publisher123")
        until { home.text(R.id.followers_count_tv) == "2" && home.text(R.id.user_profile_credit_count_text) == "50" }
        assertEquals("pia", home.text(R.id.publisher_profile_name))
        assertEquals("42", home.text(R.id.total_claps_tvv))
    }

    // Jobs 31 and 32: the publisher sets a call rate and, online, makes itself unavailable (seen on the signaling socket).
    @Test
    fun availabilityAndCallRate() {
        val home = home("publisher@example.test", "publisher123")
        home.setting(R.id.settings_change_callrate_button)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        until { backend.data.account(5)!!.callTariff == 30L }
        home.setting(R.id.settings_availability_button)
        until { backend.signaling.stateOf(5) == 0 }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        until { backend.signaling.stateOf(5) == 1 }
    }

    // Jobs 33 and 34: an ambassador shares its link and sees its commission; its social links open.
    @Test
    fun ambassadorLinkAndSocialLinks() {
        val home = home("publisher2@example.test", "publisher123")
        until { home.findViewById<View>(R.id.profile_ambassador_buttons).isShown }
        home.click(R.id.amb_profile_share)
        val share = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        assertEquals("http://127.0.0.1:37100/join/6", share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        home.click(R.id.info_icon)
        assertEquals("10", (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_amb_commision)).text.toString())
        val opened = listOf(R.id.publisher_profile_instagram_card, R.id.publisher_profile_youtube_card).map {
            home.click(it)
            shadowOf(app).nextStartedActivity.data.toString()
        }
        assertTrue(opened.toString(), opened[0].contains("pete.fit") && opened[1].contains("petefit"))
    }

    // Job 35: a new photo is picked, cropped and uploaded; a taken username shows its 409 message; a free one is saved
    // with the photo's URL and the screen closes.
    @Test
    fun editProfile() {
        home("basic@example.test", "basic123").setting(R.id.settings_edit_profile_button)
        val edit = nextOf<EditProfileActivity>()
        edit.pickPhoto(R.id.edit_profile_profile_picture)
        edit.cropPhoto()
        uploaded(1)
        edit.type(R.id.edit_nickname, "ben"); edit.click(R.id.edit_profile_button_continue_white)
        until { ShadowToast.showedToast(string(R.string.error_username_already_exists)) }
        edit.type(R.id.edit_nickname, "bella_b"); edit.click(R.id.edit_profile_button_continue_white)
        until { edit.isFinishing }
        assertEquals("bella_b", backend.data.account(1)!!.username)
        val image = backend.data.account(1)!!.image!!
        assertTrue(backend.store[Backend.bucket, image.substringAfter("/${Backend.bucket}/")]!!.isNotEmpty())
    }

    // Job 36: a wrong old password shows its 409 message; the right one changes it.
    @Test
    fun changePassword() {
        home("basic@example.test", "basic123").setting(R.id.settings_change_password_button)
        val screen = nextOf<NewPasswordActivity>()
        fun submit(old: String) {
            screen.type(R.id.old_password, old); screen.type(R.id.new_password, "Newpass12"); screen.type(R.id.new_password_again, "Newpass12")
            screen.click(R.id.new_password_button)
        }
        submit("wrong123")
        until { screen.shows(string(R.string.old_password_was_wrong)) }
        submit("basic123")
        until { screen.isFinishing }
        assertEquals("Newpass12", backend.data.account(1)!!.password)
    }

    // Job 37: a basic user without credits applies to become a creator (the incomplete form points at the first empty field),
    // waits as PENDING and is logged out to the login.
    @Test
    fun applyToBecomeCreator() {
        backend.data.account(2)!!.credits = 0
        home("basic2@example.test", "basic123").setting(R.id.settings_want_to_be_creator_button)
        val form = nextOf<WannaBeCreatorActivity>()
        form.type(R.id.register_name, "Ben"); form.click(R.id.creator_button_continue_grey)
        assertEquals(string(R.string.enter_lastname), form.findViewById<TextInputLayout>(R.id.register_lastname_input).error)
        form.type(R.id.register_lastname, "Basic"); form.type(R.id.register_birthday, "01.01.1990")
        form.type(R.id.register_bio, "Music"); form.type(R.id.register_instagram, "ben.music"); form.type(R.id.wannabe_gender, "MALE")
        form.click(R.id.creator_button_continue_white)
        nextOf<LoginActivity>()
        assertEquals("PENDING", backend.data.account(2)!!.userType)
        assertTrue(backend.data.tokens.isEmpty())
    }

    // Job 38: the following list shows the followed publishers and loads more past the first ten.
    @Test
    fun followingListLoadsMore() {
        val follows = backend.data.account(1)!!.json.array("following")
        (1..10).forEach { i ->
            backend.data.accounts += server.Account(server.obj("id" to 100 + i, "username" to "fan$i", "email" to "fan$i@example.test",
                "userType" to "PUBLISHER", "image" to "", "bio" to "", "acquiredClapsCount" to 0, "purchasedClapsCount" to 0, "loginType" to "EMAIL"))
            follows.add(100 + i)
        }
        val home = home("basic@example.test", "basic123")
        until { home.findViewById<View>(R.id.user_profile_see_all_button).isShown }
        home.click(R.id.user_profile_see_all_button)
        val list = nextOf<FollowingListActivity>()
        val recycler = list.findViewById<RecyclerView>(R.id.following_detail_recycler)
        until { texts(recycler, R.id.following_item_name) == listOf("pia", "pete") + (1..10).map { "fan$it" } }
    }

    // Job 39: the publisher's own articles, newest first; the list's end asks for the rest past the first thirty.
    @Test
    fun myArticles() {
        seedNotes()
        home("publisher@example.test", "publisher123").setting(R.id.settings_manage_articles_button)
        val list = nextOf<ui.homeUI.UserArticlesActivity>().findViewById<RecyclerView>(R.id.user_articles_rw)
        until { texts(list, R.id.article_item_title) == listOf("Street food secrets", "A week in Lisbon") + (29 downTo 0).map { "Note $it" } }
    }

    // Job 40: about the app opens a legal document.
    @Test
    fun aboutAndDocuments() {
        home("basic@example.test", "basic123").setting(R.id.settings_about_app_button)
        val about = nextOf<AboutAppActivity>()
        about.click(R.id.about_app_privacy_policy)
        var view: Intent? = null
        until { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.also { view = it } != null }
        assertEquals("http://127.0.0.1:37100/s3/app-local/docs/gdpr.html", view!!.data.toString())
    }

    // Jobs 41 and 42: credits bought by card on the payment gate and in the store (the billing stand-in's purchase,
    // acknowledged and confirmed on the stand-in, once).
    @Test
    fun buyCredits() {
        val home = home("basic@example.test", "basic123")
        home.click(R.id.user_profile_credits_container)
        val premium = nextOf<PremiumActivity>()
        until { premium.findViewById<View>(R.id.subscription_button).isShown }
        // The packs show under the pager: the second is chosen, then the first, which is paid for.
        val packs = premium.findViewById<RecyclerView>(R.id.purchasing_recycler)
        for (i in listOf(1, 0)) until {
            val row = packs.findViewHolderForAdapterPosition(i)?.itemView
            row?.findViewById<View>(R.id.purchasing_item_button)?.performClick()
            row?.findViewById<View>(R.id.purchasing_item_selected_indicator_icon)?.isShown == true
        }
        premium.click(R.id.subscription_button)
        val page = nextOf<PaymentGateActivity>()
        val web = page.findViewById<WebView>(R.id.payment_gate_webview)
        val url = shadowOf(web).lastLoadedUrl
        // The gate's page answers unpaid; paid there, it sends its browser to the success address.
        assertTrue("PENDING" in java.net.URL(url).readText() && backend.data.account(1)!!.credits == 200L)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, backend.payCard(url))
        assertTrue(page.isFinishing)
        assertEquals(300L, backend.data.account(1)!!.credits)
        app.billingClient.placePurchase(Purchase("credits_500", "store-token-1"))
        until { backend.data.account(1)!!.credits == 800L && app.purchasingStatus.blockingFirst() is State.Null }
        app.billingClient.placePurchase(Purchase("credits_500", "store-token-1"))
        until { premium.shows(string(R.string.failed_to_validate_purchase)) }
    }

    // Job 43: log out clears the session on the stand-in and in the app, back to the sign-in choice.
    @Test
    fun logOut() {
        home("basic@example.test", "basic123").setting(R.id.settings_log_out_button)
        nextOf<StartLoginRegister>()
        assertTrue(backend.data.tokens.isEmpty())
        start()
        nextOf<StartLoginRegister>()
    }
}
