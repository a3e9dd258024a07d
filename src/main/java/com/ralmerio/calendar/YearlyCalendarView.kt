/*
 * Renders a picker of years as a grid of tonal buttons, four per row, under a shared calendar
 * header, and reports taps through onYearSelected. The year list comes from config.yearRange, cut
 * at the clock year unless future dates are enabled, and is remembered across recompositions. A
 * launched effect reruns whenever the selected year or the list changes and animates a scroll
 * state by an offset derived from the selected year's index. Each button's colours follow one
 * precedence: selected, then the clock year, then future years, then the rest.
 */
package com.ralmerio.calendar

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate

/**
 * Yearly calendar view showing 4 years per row.
 * Compact view showing the configured range of years with 4 years per row.
 * 
 * @param currentYear The currently selected year
 * @param currentYearFromClock The actual current year (used for highlighting today's year and limiting future years)
 * @param config Calendar configuration for colors, year range, and future dates
 */
@Composable
fun YearlyCalendarView(
    currentYear: Int,
    onYearSelected: (Int) -> Unit,
    calendarViewType: CalendarViewType,
    onViewTypeChange: (CalendarViewType) -> Unit,
    currentYearFromClock: Int,
    config: CalendarConfig = CalendarConfig()
) {
    val yearRange = config.yearRange
    // Keeps every year up to and including the clock year, and keeps all of them when
    // enableFutureDates is set. For example, a range of 2020..2030 with a clock year of 2025 and
    // future dates off yields 2020..2025.
    val years = remember(yearRange, currentYearFromClock, config.enableFutureDates) { 
        yearRange.filter { it <= currentYearFromClock || config.enableFutureDates }
    }
    val scrollState = rememberScrollState()
    
    // Scroll the scroll state towards the selected year
    LaunchedEffect(currentYear, years) {
        if (years.isNotEmpty()) {
            // indexOf gives -1 when the selected year is not in the filtered list, such as a
            // future year that was removed or a year outside the range, and then no scroll
            // happens.
            val yearIndex = years.indexOf(currentYear)
            if (yearIndex != -1) {
                // Approximate scroll offset of 60 per year index
                val itemHeight = 60
                // The offset is the list index times 60. With years 2020..2025 and 2023 selected,
                // the index is 3, so the target is 180.
                val scrollPosition = (yearIndex * itemHeight).coerceAtLeast(0)
                scrollState.animateScrollTo(scrollPosition)
            }
        }
    }
    
    // The header gets both navigation flags as false, and its current date is January 1 of the
    // clock year.
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Calendar view header
        CalendarViewHeader(
            currentYear = currentYear,
            calendarViewType = calendarViewType,
            onViewTypeChange = onViewTypeChange,
            canNavigatePrevious = false,
            canNavigateNext = false,
            today = LocalDate(currentYearFromClock, 1, 1),
            config = config
        )
        
        // Year grid container
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 4.dp)
                .border(
                    width = 1.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
                    shape = RoundedCornerShape(12.dp)
                ),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = null
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Grid layout showing years (4 per row)
                val yearsPerRow = 4
                // chunked splits the list into rows of at most four, and only the last row can be
                // shorter. For example, six years give one row of four and one row of two.
                years.chunked(yearsPerRow).forEach { yearRow ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        yearRow.forEach { year ->
                            val isSelected = year == currentYear
                            // Today's year is matched by the year alone, so the current year is
                            // marked even when it is not the selected one.
                            val isCurrentYear = year == currentYearFromClock
                            val isFutureYear = year > currentYearFromClock
                            // A future year gets a disabled button unless enableFutureDates is
                            // set. Every other year stays clickable.
                            val isEnabled = config.enableFutureDates || !isFutureYear
                            
                            // Color.Unspecified marks a colour the config leaves unset. In that
                            // case the theme's primary colour is used, and todayColor falls back
                            // to primaryContainer the same way.
                            val selectedColor = if (config.colors.selectedColor != Color.Unspecified) {
                                config.colors.selectedColor
                            } else {
                                MaterialTheme.colorScheme.primary
                            }
                            val todayColor = if (config.colors.todayColor != Color.Unspecified) {
                                config.colors.todayColor
                            } else {
                                MaterialTheme.colorScheme.primaryContainer
                            }
                            
                            // Each button takes weight 1 of the row, so the four slots split the
                            // width equally at a fixed height of 44 dp.
                            FilledTonalButton(
                                onClick = { onYearSelected(year) },
                                modifier = Modifier
                                    .weight(1f)
                                    .height(44.dp),
                                enabled = isEnabled,
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.filledTonalButtonColors(
                                    containerColor = when {
                                        // The order of the when branches sets the precedence. If
                                        // the selected year is also the clock year, selectedColor
                                        // wins and todayColor is not shown.
                                        isSelected -> selectedColor
                                        isCurrentYear -> todayColor
                                        // This branch only applies to future years that are
                                        // enabled. Disabled ones use disabledContainerColor
                                        // instead, which has the same 0.3 alpha tint.
                                        isFutureYear -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
                                        else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
                                    },
                                    contentColor = when {
                                        // Text on a selected button always uses onPrimary, even
                                        // when a custom selectedColor replaces the theme primary.
                                        isSelected -> MaterialTheme.colorScheme.onPrimary
                                        isCurrentYear -> MaterialTheme.colorScheme.onPrimaryContainer
                                        isFutureYear -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                                        else -> MaterialTheme.colorScheme.onSurfaceVariant
                                    },
                                    disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                                    disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
                                ),
                                contentPadding = PaddingValues(8.dp, 8.dp)
                            ) {
                                Text(
                                    text = year.toString(),
                                    style = MaterialTheme.typography.labelLarge,
                                    fontWeight = when {
                                        // Only the selected year is bold. The clock year and all
                                        // others stay medium weight.
                                        isSelected -> FontWeight.Bold
                                        else -> FontWeight.Medium
                                    },
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                        // Fill remaining spaces if needed
                        repeat(yearsPerRow - yearRow.size) {
                            // Each missing slot gets a spacer of weight 1, so a short last row
                            // keeps its buttons the same width as in full rows. For example, a row
                            // of two adds two spacers.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}
