/*
 * Draws the twelve months of the displayed year as a grid of buttons under a shared header, and
 * reports a tapped month to the parent as a number from 1 to 12. The caller supplies the displayed
 * year and the clock's year and month. The composable itself keeps only the last tapped month.
 * Each button's enabled state and colours come from comparing the displayed year with the clock
 * year, then from the overrides in config. Year changes and view switches go back to the parent
 * through callbacks, and the header receives the clock date pinned to the first day of its month.
 */
package com.ralmerio.calendar

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.datetime.LocalDate

/**
 * Monthly calendar view with 12-grid month selector.
 *
 * Future months are blocked unless future dates are enabled, current month has special styling.
 *
 * Layout:
 * - Header with view switcher and year navigation
 * - 3x4 grid of month buttons
 *
 * @param currentYear Currently displayed year (controlled by parent)
 * @param onMonthSelected Callback when user selects a month (1-12)
 * @param onYearChange Callback to navigate years
 * @param calendarViewType Current view type
 * @param onViewTypeChange Callback to switch between view types
 * @param currentMonthEnum Current month (injected from parent)
 * @param currentYearFromClock Current year (injected from parent)
 */
@Composable
fun MonthlyCalendarView(
    currentYear: Int,
    onMonthSelected: (Int) -> Unit,
    onYearChange: (Int) -> Unit,
    calendarViewType: CalendarViewType,
    onViewTypeChange: (CalendarViewType) -> Unit,
    currentMonthEnum: Month,
    currentYearFromClock: Int,
    config: CalendarConfig = CalendarConfig()
) {
    // Remembered local state that starts as null, so no button is highlighted as selected until
    // the user taps one; it persists across recompositions and changes only in a button's onClick.
    var selectedMonth by remember { mutableStateOf<Month?>(null) }

    // Stacks the header above the month card; both fill the available width.
    Column(modifier = Modifier.fillMaxWidth()) {
        // Header with switcher and year navigation
        CalendarViewHeader(
            currentYear = currentYear,
            calendarViewType = calendarViewType,
            onViewTypeChange = onViewTypeChange,
            onYearChange = onYearChange,
            showMonthNavigation = false,  // No month nav (this IS the monthly view)
            allowFutureDates = true,
            today = LocalDate(currentYearFromClock, currentMonthEnum, 1),
            config = config
        )

        // Monthly grid
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
                    shape = RoundedCornerShape(12.dp)
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp) // Flat, no shadow
        ) {
            // Inner padding keeps the grid clear of the card's rounded, bordered edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
            ) {
                // The 8.dp spacing here separates the three rows; the Row arrangement below
                // separates buttons within a row.
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Display months in 3 rows of 4 columns each
                    Month.entries.chunked(4).forEach { monthsInRow ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Every button uses weight(1f), so the four months in a row share the
                            // width equally.
                            monthsInRow.forEach { month ->
                                // Block future months
                                val isDisabled = if (currentYear == currentYearFromClock) {
                                    // Within the clock's own year, only later months are blocked;
                                    // with a clock month of MARCH, April through December are
                                    // disabled and January through March stay enabled.
                                    month > currentMonthEnum
                                } else {
                                    // In any other year the whole row follows one rule: every
                                    // month is disabled when the displayed year is after the clock
                                    // year, and every month is enabled when it is before.
                                    currentYear > currentYearFromClock
                                }
                                // Requires the year to match as well, so the clock's month is not
                                // highlighted while an earlier or later year is displayed.
                                val isCurrentMonth = currentYear == currentYearFromClock &&
                                        month == currentMonthEnum
                                // Compares only the Month enum, so the same month name counts as
                                // selected in whatever year is shown.
                                val isSelected = selectedMonth == month

                                // Use config colors if provided, otherwise fallback to MaterialTheme
                                val effectivePrimaryColor = if (config.colors.selectedColor != Color.Unspecified) {
                                    // Color.Unspecified serves as the "not set" marker, so any
                                    // concrete colour in config replaces the theme primary.
                                    config.colors.selectedColor
                                } else {
                                    MaterialTheme.colorScheme.primary
                                }

                                val effectiveTodayColor = if (config.colors.todayColor != Color.Unspecified) {
                                    // The same Unspecified check applies to the today colour,
                                    // which falls back to primaryContainer.
                                    config.colors.todayColor
                                } else {
                                    MaterialTheme.colorScheme.primaryContainer
                                }

                                // Always override disabled state if future dates are enabled
                                val effectiveIsDisabled = if (config.enableFutureDates) {
                                    // With future dates enabled, every month in every year is
                                    // clickable, whatever the year comparison gave.
                                    false
                                } else {
                                    isDisabled
                                }

                                // While enabled is false, Material3 ignores clicks and draws the
                                // button with the disabled colours passed below instead of
                                // containerColor and contentColor.
                                FilledTonalButton(
                                    onClick = {
                                        selectedMonth = month
                                        onMonthSelected(month.value)
                                    },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(44.dp),
                                    enabled = !effectiveIsDisabled,
                                    shape = RoundedCornerShape(10.dp),
                                    colors = ButtonDefaults.filledTonalButtonColors(
                                        containerColor = when {
                                            // Branch order sets the priority: a selected month
                                            // wins over the current month, so tapping the current
                                            // month shows the selected colour.
                                            isSelected -> effectivePrimaryColor
                                            isCurrentMonth -> effectiveTodayColor
                                            // An enabled month that is neither selected nor
                                            // current gets surfaceVariant at 0.5 alpha; the 0.3
                                            // alpha else branch matches disabledContainerColor.
                                            !effectiveIsDisabled -> MaterialTheme.colorScheme.surfaceVariant.copy(
                                                alpha = 0.5f
                                            )
                                            else -> MaterialTheme.colorScheme.surfaceVariant.copy(
                                                alpha = 0.3f
                                            )
                                        },
                                        contentColor = when {
                                            // Content colours follow the same priority as the
                                            // container colours, so text contrast is paired with
                                            // each background case.
                                            isSelected -> MaterialTheme.colorScheme.onPrimary
                                            // The current month's text uses onPrimaryContainer to
                                            // pair with the primaryContainer fallback background.
                                            isCurrentMonth -> MaterialTheme.colorScheme.onPrimaryContainer
                                            // The 0.4 alpha in the else branch matches
                                            // disabledContentColor below.
                                            !effectiveIsDisabled -> MaterialTheme.colorScheme.onSurfaceVariant
                                            else -> MaterialTheme.colorScheme.onSurfaceVariant.copy(
                                                alpha = 0.4f
                                            )
                                        },
                                        disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(
                                            alpha = 0.3f
                                        ),
                                        disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(
                                            alpha = 0.4f
                                        )
                                    ),
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp)
                                ) {
                                    // Receives the same current and selected flags that chose the
                                    // button colours, so the label can match the button's state.
                                    MonthLabel(
                                        month = month,
                                        isCurrentMonth = isCurrentMonth,
                                        isSelected = isSelected
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The month's short name (Jan ... Dec): bold when selected, semi-bold for the current month. It sets
 * no colour, so the button's content colour applies.
 */
@Composable
private fun MonthLabel(
    month: Month,
    isCurrentMonth: Boolean,
    isSelected: Boolean
) {
    Text(
        text = month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
        style = MaterialTheme.typography.labelLarge,
        fontWeight = when {
            isSelected -> FontWeight.Bold
            isCurrentMonth -> FontWeight.SemiBold
            else -> FontWeight.Medium
        },
        textAlign = TextAlign.Center
    )
}
