/*
 * Enumerates four calendar views, from a single day to a year.
 */
package com.ralmerio.calendar

enum class CalendarViewType {
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY
}
