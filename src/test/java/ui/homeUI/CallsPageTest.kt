package ui.homeUI

import android.app.Activity
import android.view.View
import com.konektr.android.R
import harness.AppTest
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import ui.findsInList

class CallsPageTest : AppTest() {
    @Test
    fun listsCallablePublishersAndFiltersThemByGender() {
        val home = signIn<Activity>("basic@example.test", "basic123")
        home.click(R.id.calls_text_toolbar)
        until { home.findsInList(R.id.call_recycler, "pia") && home.findsInList(R.id.call_recycler, "pete") }
        home.click(R.id.call_gender)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.gender_male).performClick()
        until { home.findsInList(R.id.call_recycler, "pete") && !home.findsInList(R.id.call_recycler, "pia") }
    }
}
