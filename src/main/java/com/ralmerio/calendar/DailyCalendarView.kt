/*
 * Renders a month calendar whose months are pages of a horizontal pager, with a shared header
 * above. A page index maps one-to-one to a year and month counted from the first year of
 * config.yearRange. The same formula is used three ways: to pick the starting page, to report the
 * month after a swipe, and to scroll the pager when the header picks a month. The composable holds
 * no selection or month of its own. Taps and page changes go out through onDateSelected and
 * onMonthChange, and highlighting follows the selectedDate and currentMonth passed back in.
 */
package com.ralmerio.calendar

import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import java.time.DayOfWeek
import kotlin.math.ceil
import kotlin.math.min

/**
 * Daily View: Compact calendar view — a header, then a card with a
 * weekday row and day cells. Swipe left/right for months (pager).
 */
@Composable
fun DailyCalendarView(
    currentMonth: LocalDate,
    selectedDate: LocalDate,
    onDateSelected: (LocalDate) -> Unit,
    onMonthChange: (LocalDate) -> Unit,
    calendarViewType: CalendarViewType,
    onViewTypeChange: (CalendarViewType) -> Unit,
    today: LocalDate,
    config: CalendarConfig = CalendarConfig()
) {
    val startYear = config.yearRange.first
    // The last page is December of whichever is earlier, the configured last year or today's year,
    // so later years are never reachable. With yearRange 2020..2030 and today in 2025 this gives
    // 2020..2025, that is 72 pages.
    val endYear = min(config.yearRange.last, today.year)
    val totalMonths = (endYear - startYear + 1) * 12
    // The page index is months since January of startYear, so March 2023 with startYear 2020 is 3
    // * 12 + 2 = 38. rememberPagerState reads this only on first composition, so later changes to
    // currentMonth do not move the pager by themselves.
    val initialPage = (currentMonth.year - startYear) * 12 + (currentMonth.monthNumber - 1)
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { totalMonths }
    )
    // Needed because animateScrollToPage suspends and the header callback is an ordinary lambda.
    val scope = rememberCoroutineScope()

    // Runs whenever the pager's current page changes and inverts the page formula: page 38 gives
    // year 2020 + 38 / 12 = 2023 and month 38 % 12 + 1 = 3. The inequality check keeps it from
    // reporting the month the parent already holds, such as on first composition.
    LaunchedEffect(pagerState.currentPage) {
        val y = startYear + (pagerState.currentPage / 12)
        val m = (pagerState.currentPage % 12) + 1
        val newMonth = LocalDate(y, m, 1)
        if (newMonth != currentMonth) {
            onMonthChange(newMonth)
        }
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // Header
        CalendarViewHeader(
            currentMonth,
            currentMonth.year,
            calendarViewType,
            onViewTypeChange,
            { newMonth ->
                val newPage = (newMonth.year - startYear) * 12 + (newMonth.monthNumber - 1)
                // Months outside the pager's range are not scrolled to, yet onMonthChange is still
                // called with them, so currentMonth can name a month that has no page.
                if (newPage in 0 until totalMonths) {
                    scope.launch { pagerState.animateScrollToPage(newPage) }
                }
                onMonthChange(newMonth)
            },
            showWeekNavigation = true,
            showMonthView = true,
            today = today,
            config = config
        )

        // Compact daily calendar: one card with weekday row + day grid, swipeable by month
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f), RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp)
            ) {
                Spacer(Modifier.height(4.dp))
                // Any weekStartDay other than MONDAY uses the Sunday-first labels, which matches
                // the offset rule at startOffset below.
                val weekdayLabels = if (config.weekStartDay == DayOfWeek.MONDAY)
                    listOf("M", "T", "W", "T", "F", "S", "S")
                else
                    listOf("S", "M", "T", "W", "T", "F", "S")
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    weekdayLabels.forEach { label ->
                        Text(
                            text = label,
                            modifier = Modifier.weight(1f),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
                // spring(0.5f, 200f) gives the damping ratio and stiffness, in that order, for the
                // snap animation after a fling.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth(),
                    flingBehavior = PagerDefaults.flingBehavior(
                        state = pagerState,
                        snapAnimationSpec = spring(0.5f, 200f)
                    ),
                    pageSpacing = 0.dp
                ) { page ->
                    val y = startYear + (page / 12)
                    val m = (page % 12) + 1
                    val monthStart = LocalDate(y, m, 1)
                    // December rolls over to January of the next year. Counting days up to the
                    // next month's first day gives the month length, leap years included, for
                    // example 29 for February 2024.
                    val nextMonth = if (m == 12) LocalDate(y + 1, 1, 1) else LocalDate(y, m + 1, 1)
                    val daysInMonth = monthStart.daysUntil(nextMonth)
                    val firstDayOfWeek = monthStart.dayOfWeek
                    // This is the number of blank cells before day 1. DayOfWeek ordinals run from
                    // MONDAY 0 to SUNDAY 6, so for a Monday start the ordinal is the offset, and
                    // for a Sunday start adding 1 mod 7 moves Sunday to 0. A month beginning on
                    // Wednesday gets 2 blanks Monday-first and 3 Sunday-first.
                    val startOffset = if (config.weekStartDay == DayOfWeek.MONDAY)
                        firstDayOfWeek.ordinal else (firstDayOfWeek.ordinal + 1) % 7

                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        var dayCounter = 1
                        // There must be enough rows for the blanks plus the days: 3 blanks and 31
                        // days need ceil(34 / 7) = 5 rows, while 6 blanks and 31 days need 6.
                        val rows = ceil((startOffset + daysInMonth) / 7.0).toInt()
                        for (row in 0 until rows) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceEvenly
                            ) {
                                for (col in 0 until 7) {
                                    val cellIndex = row * 7 + col
                                    // A cell holds a date only after the leading blanks and while
                                    // days remain. dayCounter advances only in this branch, so it
                                    // stays in step with the date being drawn.
                                    if (cellIndex >= startOffset && dayCounter <= daysInMonth) {
                                        val date = LocalDate(y, m, dayCounter)
                                        val isSelected = date == selectedDate
                                        val isToday = date == today
                                        // Config colours left as Unspecified fall back to the
                                        // theme's primary and primaryContainer.
                                        val selectedBg = if (config.colors.selectedColor != Color.Unspecified) config.colors.selectedColor else MaterialTheme.colorScheme.primary
                                        val todayBg = if (config.colors.todayColor != Color.Unspecified) config.colors.todayColor else MaterialTheme.colorScheme.primaryContainer
                                        // When a date is both today and selected, the today branch
                                        // wins while showTodayIndicator is on. With it off, today
                                        // gets the plain colours unless selected, though its text
                                        // is still bold.
                                        val textColor = when {
                                            isToday && config.showTodayIndicator -> MaterialTheme.colorScheme.onPrimaryContainer
                                            isSelected -> MaterialTheme.colorScheme.onPrimary
                                            else -> MaterialTheme.colorScheme.onSurface
                                        }
                                        val bg = when {
                                            isToday && config.showTodayIndicator -> todayBg
                                            isSelected -> selectedBg
                                            else -> Color.Transparent
                                        }
                                        Box(
                                            modifier = Modifier
                                                .weight(1f)
                                                .height(32.dp)
                                                .padding(1.dp)
                                                .clip(RoundedCornerShape(6.dp))
                                                .background(bg)
                                                .clickable { onDateSelected(date) },
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Text(
                                                text = dayCounter.toString(),
                                                color = textColor,
                                                fontWeight = if (isSelected || isToday) FontWeight.Bold else FontWeight.Normal,
                                                style = MaterialTheme.typography.bodySmall
                                            )
                                        }
                                        dayCounter++
                                    } else {
                                        // Blank cells take the same weight and height as day
                                        // cells, so the seven columns line up across rows and
                                        // every row has the same height.
                                        Spacer(Modifier.weight(1f).height(32.dp))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
