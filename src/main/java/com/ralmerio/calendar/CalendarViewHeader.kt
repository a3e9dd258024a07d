/*
 * The header shared by the four views: a switcher with one choice per CalendarViewType, then a
 * title between a previous and a next button. The buttons step one month when a currentMonth is
 * given and showMonthNavigation is on, one year otherwise, and report the new month or year through
 * onMonthChange or onYearChange. Stepping stops at config.yearRange, and past today's month (or
 * year) unless allowFutureDates. The header keeps no state: the view's caller passes back what it
 * reports.
 */
package com.ralmerio.calendar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun CalendarViewHeader(
    currentMonth: LocalDate? = null,
    currentYear: Int? = null,
    calendarViewType: CalendarViewType,
    onViewTypeChange: (CalendarViewType) -> Unit,
    onMonthChange: (LocalDate) -> Unit = {},
    onYearChange: (Int) -> Unit = {},
    today: LocalDate,
    config: CalendarConfig = CalendarConfig(),
    showWeekNavigation: Boolean = true,
    showMonthView: Boolean = true,
    showMonthNavigation: Boolean = true,
    canNavigatePrevious: Boolean = true,
    canNavigateNext: Boolean = true,
    allowFutureDates: Boolean = config.enableFutureDates
) {
    val year = currentYear ?: currentMonth?.year ?: today.year
    val monthStart = currentMonth?.let { LocalDate(it.year, it.month, 1) }
    val selectedColor = if (config.colors.selectedColor != Color.Unspecified) config.colors.selectedColor else MaterialTheme.colorScheme.primary

    Column(modifier = Modifier.fillMaxWidth()) {
        // View switcher: the current view is filled with the selected colour.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly
        ) {
            CalendarViewType.entries.forEach { type ->
                val isCurrent = type == calendarViewType
                TextButton(
                    onClick = { onViewTypeChange(type) },
                    modifier = Modifier.weight(1f),
                    colors = if (isCurrent) {
                        ButtonDefaults.textButtonColors(containerColor = selectedColor, contentColor = MaterialTheme.colorScheme.onPrimary)
                    } else {
                        ButtonDefaults.textButtonColors()
                    }
                ) {
                    Text(
                        text = type.name.lowercase().replaceFirstChar { it.uppercase() },
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }

        // Month steps compare first days of months; year steps compare years. Both stay inside
        // config.yearRange, and next stops at today's month or year unless allowFutureDates.
        val previousEnabled: Boolean
        val nextEnabled: Boolean
        val onPrevious: () -> Unit
        val onNext: () -> Unit
        if (monthStart != null && showMonthNavigation) {
            val previous = monthStart.minus(1, DateTimeUnit.MONTH)
            val next = monthStart.plus(1, DateTimeUnit.MONTH)
            previousEnabled = previous.year >= config.yearRange.first
            nextEnabled = next.year <= config.yearRange.last &&
                    (allowFutureDates || next <= LocalDate(today.year, today.month, 1))
            onPrevious = { onMonthChange(previous) }
            onNext = { onMonthChange(next) }
        } else {
            previousEnabled = year - 1 >= config.yearRange.first
            nextEnabled = year + 1 <= config.yearRange.last && (allowFutureDates || year + 1 <= today.year)
            onPrevious = { onYearChange(year - 1) }
            onNext = { onYearChange(year + 1) }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (showWeekNavigation) {
                TextButton(onClick = onPrevious, enabled = canNavigatePrevious && previousEnabled) {
                    Text("‹", style = MaterialTheme.typography.titleLarge)
                }
            }
            Text(
                text = if (monthStart != null && showMonthView) {
                    "${monthStart.month.getDisplayName(TextStyle.FULL, Locale.ENGLISH)} ${monthStart.year}"
                } else {
                    year.toString()
                },
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            if (showWeekNavigation) {
                TextButton(onClick = onNext, enabled = canNavigateNext && nextEnabled) {
                    Text("›", style = MaterialTheme.typography.titleLarge)
                }
            }
        }
    }
}
