/*
 * An example caller of the library: a desktop window with KMPCalendar and, beneath it, KMPBarChart.
 * It owns the calendar's state, sets it from each callback, and prints one line for each report.
 */
package com.ralmerio.calendar.example

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.ralmerio.calendar.CalendarViewType
import com.ralmerio.calendar.KMPCalendar
import com.ralmerio.calendar.charts.BarData
import com.ralmerio.calendar.charts.KMPBarChart
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Seven sample bars, one per weekday label; the type argument is Unit and no first argument is
 * given, and the top-level list is built once and passed unchanged to KMPBarChart on each
 * composition.
 */
private val week = listOf<BarData<Unit>>(
    BarData(percentage = 15, label = "Mon"),
    BarData(percentage = 80, label = "Tue"),
    BarData(percentage = 45, label = "Wed"),
    BarData(percentage = 60, label = "Thu"),
    BarData(percentage = 95, label = "Fri"),
    BarData(percentage = 30, label = "Sat"),
    BarData(percentage = 5, label = "Sun"),
)

fun main() = application {
    // Read from the system clock in the default time zone, today only seeds the remembered state
    // below, so the calendar's starting date is fixed at first composition even if the day later
    // changes.
    val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    Window(
        onCloseRequest = ::exitApplication,
        title = "KMPCalendar example",
        state = rememberWindowState(height = 900.dp),
    ) {
        // KMPCalendar is driven from outside: each callback below writes its value back into these
        // states, and without that write-back the calendar would keep drawing the old values.
        var viewType by remember { mutableStateOf(CalendarViewType.DAILY) }
        var selectedDate by remember { mutableStateOf(today) }
        // The month is held as its first day, matching the first-of-month dates that the header's
        // month steps report.
        var currentMonth by remember { mutableStateOf(LocalDate(today.year, today.month, 1)) }
        // The year is kept apart from currentMonth; a year step through onYearChanged does not
        // touch the month, nor the reverse.
        var currentYear by remember { mutableStateOf(today.year) }
        MaterialTheme {
            Surface {
                // The scroll keeps the bar chart reachable when the calendar is taller than the
                // window.
                Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                    KMPCalendar(
                        viewType = viewType,
                        selectedDate = selectedDate,
                        currentMonth = currentMonth,
                        currentYear = currentYear,
                        onDateSelected = { println("date $it"); selectedDate = it },
                        onMonthChanged = { println("month $it"); currentMonth = it },
                        onYearChanged = { println("year $it"); currentYear = it },
                        onViewTypeChanged = { println("view $it"); viewType = it },
                    )
                    Spacer(Modifier.height(16.dp))
                    // The tapped bar is only printed; it feeds no state, so the chart never
                    // changes.
                    KMPBarChart(data = week, onBarClick = { println("bar ${it.label} ${it.percentage}%") })
                }
            }
        }
    }
}
