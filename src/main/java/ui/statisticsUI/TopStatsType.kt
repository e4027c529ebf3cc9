/*
 * Kinds of top list; topActivity relies on this order to map tab indexes.
 */
package ui.statisticsUI

enum class TopStatsType { CUSTOMERS, INTERACTION, VISITORS, POPULAR, COMMENTED }
