/*
 * Bundles calendar settings with defaults: Sunday week start, years 2020 through 2035, past dates
 * enabled, future dates disabled.
 */
package com.ralmerio.calendar

import java.time.DayOfWeek
import kotlin.ranges.IntRange

data class CalendarConfig(
    val weekStartDay: DayOfWeek = DayOfWeek.SUNDAY,
    val yearRange: IntRange = 2020..2035,
    val colors: CalendarColors = CalendarColors(),
    val showTodayIndicator: Boolean = true,
    val enablePastDates: Boolean = true,
    val enableFutureDates: Boolean = false
)
