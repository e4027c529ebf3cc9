package ui.callUI

/**
 * Formats a duration in seconds as hours, minutes and seconds, e.g. 3725 gives "1:02:05".
 */
fun convertSecondsToHMmSs(seconds: Long): String =
    String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
