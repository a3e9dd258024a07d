/*
 * Renders one calendar view, chosen by viewType, inside a full-width column and passes the
 * caller's state and callbacks straight through. The composable keeps no selection state of its
 * own. The caller owns selectedDate, currentMonth, currentYear and viewType, and must pass back
 * updated values after each callback before the shown view changes. Only today is captured once
 * and kept across recompositions.
 */
package com.ralmerio.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Defaults are evaluated on each call: selectedDate falls back to the current date in the system
 * zone, currentMonth to selectedDate and currentYear to selectedDate's year. Passing only
 * selectedDate therefore keeps the other two aligned with it.
 */
@Composable
fun KMPCalendar(
    modifier: Modifier = Modifier,
    viewType: CalendarViewType = CalendarViewType.DAILY,
    selectedDate: LocalDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date,
    currentMonth: LocalDate = selectedDate,
    currentYear: Int = selectedDate.year,
    onDateSelected: (LocalDate) -> Unit,
    onMonthChanged: (LocalDate) -> Unit = {},
    onYearChanged: (Int) -> Unit = {},
    onViewTypeChanged: (CalendarViewType) -> Unit = {},
    config: CalendarConfig = CalendarConfig()
) {
    // Sticky today
    val today = remember { Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        when (viewType) {
            // The daily and weekly views take the same positional arguments, so their order must
            // match those views' parameter lists.
            CalendarViewType.DAILY -> DailyCalendarView(
                currentMonth,
                selectedDate,
                onDateSelected,
                onMonthChanged,
                viewType,
                onViewTypeChanged,
                today,
                config
            )

            CalendarViewType.WEEKLY -> WeeklyCalendarView(
                currentMonth,
                selectedDate,
                onDateSelected,
                onMonthChanged,
                viewType,
                onViewTypeChanged,
                today,
                config
            )

            // Picking a month reports that month's first day in currentYear through
            // onDateSelected, not onMonthChanged. For example, month 3 in 2024 gives 2024-03-01.
            CalendarViewType.MONTHLY -> MonthlyCalendarView(
                currentYear = currentYear,
                onMonthSelected = { month ->
                    onDateSelected(LocalDate(currentYear, month, 1))
                },
                onYearChange = onYearChanged,
                calendarViewType = viewType,
                onViewTypeChange = onViewTypeChanged,
                currentMonthEnum = today.month,
                currentYearFromClock = today.year,
                config = config
            )

            // The year view gets no date callbacks, only onYearChanged and year-level values.
            CalendarViewType.YEARLY -> YearlyCalendarView(
                currentYear = currentYear,
                onYearSelected = onYearChanged,
                calendarViewType = viewType,
                onViewTypeChange = onViewTypeChanged,
                currentYearFromClock = today.year,
                config = config
            )
        }
    }
}
