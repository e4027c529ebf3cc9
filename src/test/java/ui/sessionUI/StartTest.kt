package ui.sessionUI

import android.app.Activity
import android.graphics.Color
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.konektr.android.R

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import ui.homeUI.HomeActivity

class StartTest : AppTest() {
    @Test
    fun startsOnTheSignInChoiceThenSignsInToHome() {
        start()
        val choice = next<Activity>()
        assertEquals(StartLoginRegister::class.java, choice.javaClass)
        // Each choice is a solid shape (not the page's white) showing its word in another colour.
        for (id in listOf(R.id.start_login_register_login_button, R.id.start_login_register_register_button, R.id.login_fb_button, R.id.login_gmail_button_new)) {
            val card = choice.findViewById<CardView>(id)
            val word = card.getChildAt(0) as TextView
            assertTrue(word.isShown && word.text.isNotEmpty() && card.cardBackgroundColor.defaultColor !in listOf(Color.WHITE, word.currentTextColor))
        }
        val home = signIn<Activity>("basic@example.test", "basic123")
        assertEquals(HomeActivity::class.java, home.javaClass)
    }
}
