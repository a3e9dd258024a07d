/*
 * Draws a swipeable month grid in which each pager page is one month, counted from the first year
 * of config.yearRange. The visible page is reported upward through onMonthChange, and month
 * changes requested by the header are turned into pager scrolls, so the pager is the single path
 * by which the month moves. Each day cell is coloured according to whether it is the selected
 * date, today, or part of the seven-day window that ends on the selected date. Tapping a cell
 * passes its date to onDateSelected.
 */
package com.ralmerio.calendar

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
import kotlin.math.ceil
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.daysUntil
import kotlinx.datetime.minus

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun WeeklyCalendarView(
    currentMonth: LocalDate,
    selectedDate: LocalDate,
    onDateSelected: (LocalDate) -> Unit,
    onMonthChange: (LocalDate) -> Unit,
    calendarViewType: CalendarViewType,
    onViewTypeChange: (CalendarViewType) -> Unit,
    today: LocalDate,
    config: CalendarConfig = CalendarConfig()
) {
    // The last year is capped at today's year, so the pager never offers pages for years after the
    // current one, even when yearRange reaches further.
    val startYear = config.yearRange.first
    val endYear = minOf(config.yearRange.last, today.year)
    // Every year in range gets all twelve months. For example, 2000 through 2001 gives (2001 -
    // 2000 + 1) * 12 = 24 pages.
    val totalMonths = (endYear - startYear + 1) * 12
    // The month index starts at zero from January of startYear. With startYear 2000, March 2001
    // maps to (1 * 12) + (3 - 1) = 14.
    val initialPage = (currentMonth.year - startYear) * 12 + (currentMonth.monthNumber - 1)
    
    // The page count is supplied as a lambda that reads totalMonths, the value computed for this
    // composition.
    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { totalMonths }
    )

    // Sync Pager -> currentMonth
    LaunchedEffect(pagerState.currentPage) {
        // This reverses the page formula: page 14 gives year 2000 + 14 / 12 = 2001 and month 14 %
        // 12 + 1 = 3. The effect is keyed on currentPage, so it runs on first composition and
        // again each time the page changes, and it always reports the first day of the month.
        val year = startYear + pagerState.currentPage / 12
        val month = (pagerState.currentPage % 12) + 1
        onMonthChange(LocalDate(year, month, 1))
    }

    // animateScrollToPage is a suspend function, but the header's callback is a plain lambda, so
    // the scroll is launched in a scope tied to this composable.
    val coroutineScope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxWidth()) {
        // Month changes coming from the header do not call onMonthChange directly. They scroll the
        // pager, and the page-change effect above then reports the new month.
        CalendarViewHeader(
            currentMonth = currentMonth,
            calendarViewType = calendarViewType,
            onViewTypeChange = onViewTypeChange,
            onMonthChange = { newDate ->
                val newPage = (newDate.year - startYear) * 12 + (newDate.monthNumber - 1)
                coroutineScope.launch {
                    pagerState.animateScrollToPage(newPage)
                }
            },
            today = today,
            config = config
        )

        // The border and the card use the same shape object, so the outline follows the rounded
        // corners exactly.
        val cardShape = RoundedCornerShape(12.dp)
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.2f), cardShape),
            shape = cardShape,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 0.dp
            )
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(8.dp)) {
                // Day Headers
                Spacer(Modifier.height(4.dp))
                // The order of these labels must match the startOffset rule used in the grid
                // below. Otherwise the columns would not line up with their weekdays.
                val dayLabels = if (config.weekStartDay == java.time.DayOfWeek.MONDAY) {
                    listOf("M", "T", "W", "T", "F", "S", "S")
                } else {
                    listOf("S", "M", "T", "W", "T", "F", "S")
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    dayLabels.forEach { day ->
                        Text(
                            day, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                Spacer(Modifier.height(4.dp))

                // Swipeable Horizontal Pager for Calendar Days
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier.fillMaxWidth(),
                    flingBehavior = PagerDefaults.flingBehavior(
                        state = pagerState,
                        snapAnimationSpec = spring(
                            dampingRatio = 0.5f,
                            stiffness = Spring.StiffnessLow
                        )
                    )
                ) { page ->
                    val year = startYear + page / 12
                    val month = (page % 12) + 1
                    val monthDate = LocalDate(year, month, 1)
                    // The day count is the distance to the first of the next month, with December
                    // rolling over to January of the next year. This makes February come out as 28
                    // or 29 days without a lookup table.
                    val days = monthDate.daysUntil(if (month == 12) LocalDate(year + 1, 1, 1) else LocalDate(year, month + 1, 1))
                    
                    val firstDayOfMonth = monthDate.dayOfWeek
                    // The ordinal counts Monday as 0 through Sunday as 6. For a month starting on
                    // a Wednesday, the offset is 2 when weeks start on Monday and (2 + 1) % 7 = 3
                    // when they start on Sunday. A Sunday start gives 6 in the first case and 0 in
                    // the second.
                    val startOffset = if (config.weekStartDay == java.time.DayOfWeek.MONDAY) {
                        firstDayOfMonth.ordinal // Monday = 0
                    } else {
                        (firstDayOfMonth.ordinal + 1) % 7 // Sunday = 0
                    }

                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        // dayCounter is advanced only when a real day cell is drawn, so leading
                        // and trailing blanks never use up a day number.
                        var dayCounter = 1
                        // The grid needs only enough rows to hold the offset plus the days. For
                        // example, offset 6 plus 31 days is 37 cells, and ceil(37 / 7) gives 6
                        // rows. A 28-day month with offset 0 needs just 4 rows.
                        val totalRows = ceil((startOffset + days) / 7.0).toInt()
                        
                        for (row in 0 until totalRows) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceEvenly,
                                verticalAlignment = Alignment.Top
                            ) {
                                for (col in 0 until 7) {
                                    val index = row * 7 + col
                                    // Cells before the first weekday, or after the last day,
                                    // become spacers of the same weight and height, which keeps
                                    // all seven columns aligned.
                                    if (index < startOffset || dayCounter > days) {
                                        Spacer(Modifier.weight(1f).height(32.dp))
                                        continue
                                    }

                                    val date = LocalDate(year, month, dayCounter)
                                    val isSelected = date == selectedDate
                                    val isToday = date == today

                                    // The highlighted "week" is the seven days ending on the
                                    // selected date, not a calendar week. Selecting the 10th
                                    // highlights the 4th through the 10th, and this window can
                                    // extend back into the previous month.
                                    val weekEnd = selectedDate
                                    val weekStart = selectedDate.minus(6, DateTimeUnit.DAY)
                                    val isInSelectedWeek = date in weekStart..weekEnd
                                    val isWeekStart = date == weekStart
                                    val isWeekEnd = date == weekEnd

                                    val colorScheme = MaterialTheme.colorScheme
                                    // A colour left as Color.Unspecified in the config falls back
                                    // to the matching theme colour.
                                    val selectedColor =
                                        if (config.colors.selectedColor != Color.Unspecified) config.colors.selectedColor else colorScheme.primary
                                    val todayColor =
                                        if (config.colors.todayColor != Color.Unspecified) config.colors.todayColor else colorScheme.primaryContainer
                                    val weekColor =
                                        if (config.colors.weekRangeColor != Color.Unspecified) config.colors.weekRangeColor else colorScheme.primaryContainer

                                    // The first matching case wins: selected, then today, then the
                                    // ends of the window, then the inside of the window. Because
                                    // weekEnd equals selectedDate, the selected cell always takes
                                    // selectedColor rather than the edge tint.
                                    val bgColor = when {
                                        isSelected -> selectedColor
                                        isToday -> todayColor
                                        isWeekStart || isWeekEnd -> weekColor.copy(alpha = 0.6f)
                                        isInSelectedWeek -> weekColor.copy(alpha = 0.4f)
                                        else -> Color.Transparent
                                    }

                                    // The text colour follows the same priority order as the
                                    // background, so text on a tinted cell uses the container's
                                    // on-colour.
                                    val textColor = when {
                                        isSelected -> colorScheme.onPrimary
                                        isToday -> colorScheme.onPrimaryContainer
                                        isInSelectedWeek || isWeekStart || isWeekEnd -> colorScheme.onPrimaryContainer
                                        else -> colorScheme.onSurface
                                    }

                                    // Clipping comes before the background, so the fill takes the
                                    // rounded shape. The click target is the whole padded cell.
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(32.dp)
                                            .padding(1.dp)
                                            .clip(RoundedCornerShape(6.dp))
                                            .background(bgColor)
                                            .clickable { onDateSelected(date) },
                                        contentAlignment = Alignment.Center
                                    ) {
                                        Text(
                                            dayCounter.toString(),
                                            color = textColor,
                                            fontWeight = if (isSelected || isToday) FontWeight.Bold else FontWeight.Normal,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                    // The increment happens after the cell is emitted, so the next
                                    // non-blank cell shows the following date.
                                    dayCounter++
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
