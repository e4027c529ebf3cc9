package core

import android.location.Location

import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class World(
  var date: () -> Date = { Date() },
  var locale: () -> Locale = { Locale.getDefault() },
  var timezone: () -> TimeZone = { TimeZone.getDefault() },
  var currentLocation: () -> Location? = { null }
) {
  // The time comes from date(), and the zone and locale come from timezone() and
  // locale().
  fun currentCalendar(): Calendar = Calendar.getInstance(timezone(), locale()).apply {
    timeInMillis = date().time
  }
}
