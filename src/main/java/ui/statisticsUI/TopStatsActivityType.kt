/*
 * Chooses whether the top-statistics screen lists users or posts, and thus its tabs.
 */
package ui.statisticsUI

enum class TopStatsActivityType { USERS, POSTS }
