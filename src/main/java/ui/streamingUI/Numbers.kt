package ui.streamingUI

/** A missing count reads as zero. */
fun Long?.orZero(): Long = this ?: 0L

/** A missing flag reads as false. */
fun Boolean?.orFalse(): Boolean = this ?: false

/** Short form of a count: 950, 1.2K, 3.4M. */
fun Long.numberPrettyPrint(): String = when {
    this < 1_000 -> toString()
    this < 1_000_000 -> String.format("%.1fK", this / 1_000.0)
    else -> String.format("%.1fM", this / 1_000_000.0)
}
