/*
 * Statistics time ranges, each with a numeric id; fromId maps an id back and throws
 * IllegalArgumentException for an unknown id such as 3.
 */
package core

enum class StatisticsPeriod(val id: Int) {
    CURRENT(0),
    MONTH(1),
    LIFETIME(2);

    companion object {

        private val valuesMap = StatisticsPeriod.values().associateBy(StatisticsPeriod::id)

        fun fromId(id: Int): StatisticsPeriod =
            requireNotNull(valuesMap[id]) { "Unknown period id" }
    }
}
