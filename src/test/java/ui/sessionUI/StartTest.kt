package ui.sessionUI

import android.app.Activity

import harness.AppTest

import org.junit.Assert.assertEquals
import org.junit.Test

import ui.homeUI.HomeActivity

class StartTest : AppTest() {
    @Test
    fun startsOnTheSignInChoiceThenSignsInToHome() {
        start()
        assertEquals(StartLoginRegister::class.java, next<Activity>().javaClass)
        val home = signIn<Activity>("basic@example.test", "basic123")
        assertEquals(HomeActivity::class.java, home.javaClass)
    }
}
