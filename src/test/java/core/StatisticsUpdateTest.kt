/*
 * Runs the statistics reducer against the Backend for publisher accounts, feeding each effect's
 * answer back in. It checks how the top lists and order history page until a short page arrives,
 * and how a redeem reloads the balance.
 */
package core

import common.DataLoadMore
import common.State
import common.isErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ui.statisticsUI.TopStatsType

class StatisticsUpdateTest : ReducerTest() {
    /** Sends [m] and its answers; the answers' own effects are returned. */
    private fun AppState.run(m: StatisticMsg): Pair<AppState, List<Msg>> = updateStatistics(http, m).let { first ->
        first.answers.fold(first.first to emptyList()) { (s, out), a -> s.updateStatistics(http, a as StatisticMsg).let { it.first to out + it.answers } }
    }

    /**
     * The cast throws unless the state holds a loaded page list.
     */
    private fun <V> State<*, DataLoadMore<V>>.loaded() = (this as State.Value<DataLoadMore<V>>).value

    @Test
    fun topListsAndOrderHistoryPageByFiveUntilAPageIsShort() {
        var state = signedIn("publisher@example.test")
            .run(StatisticMsg.LoadTopStatistics(StatisticsPeriod.LIFETIME, 2026, TopStatsType.CUSTOMERS)).first
        val customers = state.publishersTopStatistics.getValue(TopStatsType.CUSTOMERS)
        // The first page's top customers begin with paula and then bella, and a full page leaves
        // more to load.
        assertEquals(listOf("paula", "bella"), customers.loaded().dataBundle.data.single().topCustomers.take(2).map { it.user.userName })
        assertTrue(customers.loaded().canLoadMore)
        state = state.run(StatisticMsg.LoadMoreTopStatistics(StatisticsPeriod.LIFETIME, 2026, TopStatsType.CUSTOMERS)).first
        val more = state.publishersTopStatistics.getValue(TopStatsType.CUSTOMERS).loaded()
        // data holds one entry per loaded page: five customers, then an empty page, which ends
        // paging.
        assertEquals(listOf(5, 0), more.dataBundle.data.map { it.topCustomers.size })
        assertFalse(more.canLoadMore)

        state = state.run(StatisticMsg.LoadHistory(0)).first
        // The first history page holds five orders. The second adds two, so 7 are shown, and the
        // short page stops paging.
        assertEquals(5, state.publishersPurchases.loaded().dataBundle.data.orders.size)
        state = state.run(StatisticMsg.LoadMoreHistory(0)).first
        val history = state.publishersPurchases.loaded()
        assertEquals(listOf(10L, 25L, 15L, 10L, 5L, 30L, 20L), history.dataBundle.data.orders.map { it.cost.toLong() })
        assertFalse(history.canLoadMore)
    }

    // No screen sends the redeem (its dialog is never shown): a rule of the reducer, not a job.
    @Test
    fun aRedeemReloadsTheBalanceOnlyWhenItGoesThrough() {
        // A redeem that goes through answers with exactly one LoadBalance, after which the balance
        // shows 0 current and 85 pending credits.
        val (redeemed, next) = signedIn("publisher@example.test").run(StatisticMsg.RedeemUsersBalance)
        assertTrue(redeemed.publisherRedeem is State.Value)
        assertEquals(listOf<Msg>(StatisticMsg.LoadBalance), next)
        val balance = redeemed.run(StatisticMsg.LoadBalance).first.publishersBalance as State.Value
        assertEquals(0 to 85, balance.value.data.single().let { it.current.credits to it.pending.credits })

        // A second redeem is refused with 409 and reloads nothing.
        val (again, none) = redeemed.run(StatisticMsg.RedeemUsersBalance)
        assertTrue((again.publisherRedeem as State.Failure).value.isErrorCode(409))
        assertEquals(emptyList<Msg>(), none)
        // For the other publisher account the redeem fails with 400.
        val missingPayout = signedIn("publisher2@example.test").run(StatisticMsg.RedeemUsersBalance).first
        assertTrue((missingPayout.publisherRedeem as State.Failure).value.isErrorCode(400))
    }
}
