/*
 * Measures the absolute gap between two dates, splits it into days, hours, minutes and seconds,
 * and formats it as text that starts at the first non-zero unit.
 */
package common

import java.util.Date
import java.util.concurrent.TimeUnit

data class Difference(
    val days: Int = 0,
    val hours: Int = 0,
    val minutes: Int = 0,
    val seconds: Int = 0
) {
    /**
     * Only leading zero units are dropped, so Difference(0, 2, 0, 5) gives "2 h 0 m 5 s", and all
     * zeros give an empty string.
     */
    fun format(): String =
        listOf(
            days to "$days d",
            hours to "$hours h",
            minutes to "$minutes m",
            seconds to "$seconds s"
        ).dropWhile { (x, _) ->
            x == 0
        }.joinToString(" ") { (_, y) ->
            y
        }
}

/**
 * Gaps over one minute are rounded up to the next whole minute and their seconds are zeroed: 61000
 * ms becomes 120999 ms, which shows as "2 m".
 */
fun getTimeDifference(from: Date, to: Date): Difference =
    Math.abs(to.time - from.time).let { x ->
        if (x > TimeUnit.MINUTES.toMillis(1)) x + (TimeUnit.MINUTES.toMillis(1) - 1) else x
    }.let { x ->
        formatDifference(x)
    }.let { x ->
        x.copy(
            seconds = when {
                x.hours > 0 || x.minutes > 0 || x.days > 0 -> 0
                else -> x.seconds
            }
        )
    }

/**
 * Each unit is floored from fractional seconds, so 90061000 ms gives 1 d 1 h 1 m 1 s.
 */
fun formatDifference(millis: Long): Difference =
    (millis / 1000.0).let { x ->
        Difference(
            seconds = Math.floor(x % 60).toInt(),
            minutes = x.let {
                it / 60.0
            }.let {
                Math.floor(it % 60).toInt()
            },
            hours = x.let {
                it / 60.0
            }.let {
                it / 60.0
            }.let {
                Math.floor(it % 24).toInt()
            },
            days = x.let {
                it / 60.0
            }.let {
                it / 60.0
            }.let {
                it / 24.0
            }.let {
                Math.floor(it).toInt()
            }
        )
    }
