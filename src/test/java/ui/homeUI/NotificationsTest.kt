/*
 * Signs in a premium account and opens the notifications tab until a known row shows. Then it
 * checks that the backend marks notification 4 seen, and that the inner tab's third item hides
 * that row.
 */
package ui.homeUI

import android.app.Activity
import com.konektr.android.R
import harness.AppTest
import org.junit.Test
import ui.TabLayoutView
import ui.findsInList

class NotificationsTest : AppTest() {
    @Test
    fun listsTheNotificationsAndMarksAShownOneSeen() {
        val home = signIn<Activity>("premium@example.test", "premium123")
        home.findViewById<TabLayoutView>(R.id.home_tab).selectItem(2)
        until { home.findsInList(R.id.notifications_rv, "Enjoy premium content") }
        // Polled on the backend record, since the seen flag is set after the row is shown.
        until { backend.data.notifications.single { it["id"].asInt == 4 }["seen"].asBoolean }
        // The third tab: new posts (a publisher's: new claps).
        until { home.shows("New Posts") }
        home.findViewById<TabLayoutView>(R.id.notification_tab).selectItem(2)
        until { !home.findsInList(R.id.notifications_rv, "Enjoy premium content") }
    }
}
