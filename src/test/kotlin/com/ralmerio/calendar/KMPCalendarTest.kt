package com.ralmerio.calendar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import java.time.DayOfWeek
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.abs

class KMPCalendarTest {
    /**
     * JUnit 4 reads rules from a public field or getter, so the annotation targets the Kotlin
     * property's getter.
     */
    @get:Rule
    val rule = createComposeRule()

    private val today = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    /**
     * JUnit builds a new test-class instance for each test method, so every test starts with an
     * empty log.
     */
    private val reported = mutableListOf<String>()

    /** A caller that owns the calendar's state, sets it from each callback and logs what it got. */
    @Composable
    private fun Caller(view: CalendarViewType, month: LocalDate, config: CalendarConfig = CalendarConfig()) {
        // remember takes these parameters only on first composition; after that the callbacks
        // alone change the state.
        var viewType by remember { mutableStateOf(view) }
        var selectedDate by remember { mutableStateOf(month) }
        var currentMonth by remember { mutableStateOf(month) }
        var currentYear by remember { mutableStateOf(month.year) }
        // Every callback logs before it stores, so reported holds the values in the order the
        // calendar sent them.
        KMPCalendar(
            viewType = viewType,
            selectedDate = selectedDate,
            currentMonth = currentMonth,
            currentYear = currentYear,
            onDateSelected = { reported += "date $it"; selectedDate = it },
            onMonthChanged = { reported += "month $it"; currentMonth = it },
            onYearChanged = { reported += "year $it"; currentYear = it },
            onViewTypeChanged = { reported += "view $it"; viewType = it },
            config = config
        )
    }

    /**
     * Short English names such as "Jun" are the labels the monthly-view tests look up.
     */
    private fun monthName(month: Month) = month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)

    /**
     * The horizontal centre in root coordinates, used to compare which column a node sits in.
     */
    private fun centerX(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center.x

    /** The colour just inside the left edge of the node with this text: a day cell's or a button's fill. */
    private fun fillColour(text: String): Color {
        val bounds = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot
        // Samples the captured root image 3 px right of the node's left edge at its vertical
        // centre; the coordinates are truncated to whole pixels.
        return rule.onRoot().captureToImage().toPixelMap()[bounds.left.toInt() + 3, bounds.center.y.toInt()]
    }

    @Test
    fun dailyViewReportsTappedDate() {
        rule.setContent { Caller(CalendarViewType.DAILY, LocalDate(2024, 3, 1)) }
        rule.onNodeWithText("15").performClick()
        assertEquals(listOf("date 2024-03-15"), reported)
    }

    @Test
    fun dailyHeaderStepsOneMonthEachWay() {
        rule.setContent { Caller(CalendarViewType.DAILY, LocalDate(2024, 3, 1)) }
        // From 2024-03-01, next is 2024-04-01; this relies on April 2024 not being later than
        // today's month, since future dates are off by default.
        rule.onNodeWithText("›").performClick()
        rule.onNodeWithText("April 2024").assertExists()
        rule.onNodeWithText("‹").performClick()
        // Back from April gives 2024-03-01, so each arrow moves exactly one month.
        assertEquals(listOf("month 2024-04-01", "month 2024-03-01"), reported)
    }

    @Test
    fun dailyHeaderStopsAtTodaysMonth() {
        rule.setContent { Caller(CalendarViewType.DAILY, LocalDate(today.year, today.month, 1)) }
        // Next is 1 month past today's month, which is beyond today unless future dates are on,
        // while previous needs only its year inside the default yearRange.
        rule.onNodeWithText("›").assertIsNotEnabled()
        rule.onNodeWithText("‹").assertIsEnabled()
    }

    @Test
    fun weeklyHeaderPreviousMovesPagerToMonthBefore() {
        rule.setContent { Caller(CalendarViewType.WEEKLY, LocalDate(2024, 3, 1)) }
        rule.onNodeWithText("‹").performClick()
        // Waits for the weekly view to settle on the new month before its days are checked.
        rule.waitForIdle()
        assertEquals("month 2024-02-01", reported.last())
        // February 2024 ends on the 29th, so 29 is shown and 31 is not.
        rule.onNodeWithText("29").assertExists()
        rule.onNodeWithText("31").assertDoesNotExist()
    }

    @Test
    fun monthViewReportsFirstDayOfTappedMonthAndNextYear() {
        rule.setContent { Caller(CalendarViewType.MONTHLY, LocalDate(2023, 1, 1)) }
        rule.onNodeWithText("Jun").performClick()
        rule.onNodeWithText("›").performClick()
        // The second entry shows › in the monthly view stepping a whole year, 2023 to 2024.
        assertEquals(listOf("date 2023-06-01", "year 2024"), reported)
    }

    @Test
    fun monthViewDisablesMonthsAfterToday() {
        rule.setContent { Caller(CalendarViewType.MONTHLY, LocalDate(today.year, 1, 1)) }
        rule.onNodeWithText(monthName(today.month)).assertIsEnabled()
        // Every month after today's is expected to be disabled in the current year.
        Month.entries.filter { it > today.month }.forEach { rule.onNodeWithText(monthName(it)).assertIsNotEnabled() }
        rule.onNodeWithText("›").performClick()
        // After ›, January is expected to be disabled as well.
        rule.onNodeWithText(monthName(Month.JANUARY)).assertIsNotEnabled()
    }

    @Test
    fun monthViewWithFutureDatesDrawsLaterYearsMonthsAsEnabled() {
        rule.setContent {
            Caller(CalendarViewType.MONTHLY, LocalDate(today.year + 1, 1, 1), CalendarConfig(enableFutureDates = true))
        }
        // Records June's fill in next year, a future year drawn with future dates allowed.
        val later = fillColour("Jun")
        rule.onNodeWithText("‹").performClick()
        rule.onNodeWithText("‹").performClick()
        // Two steps back from next year reach last year, shown as a bare year in the header.
        rule.onNodeWithText("${today.year - 1}").assertExists()
        // Future months, once allowed, are expected to share the fill of an ordinary past month.
        assertEquals(fillColour("Jun"), later)
    }

    @Test
    fun yearViewReportsTappedYearAndHidesFutureYears() {
        rule.setContent {
            // yearRange reaches next year, yet with future dates off by default that year is
            // expected to be absent.
            Caller(CalendarViewType.YEARLY, LocalDate(2021, 1, 1), CalendarConfig(yearRange = 2020..today.year + 1))
        }
        rule.onNodeWithText("2022").performClick()
        assertEquals(listOf("year 2022"), reported)
        rule.onNodeWithText("${today.year + 1}").assertDoesNotExist()
    }

    @Test
    fun switcherReportsChosenView() {
        rule.setContent { Caller(CalendarViewType.DAILY, LocalDate(2024, 3, 1)) }
        rule.onNodeWithText("Weekly").performClick()
        assertEquals("view WEEKLY", reported.first())
        rule.onNodeWithText("Monthly").performClick()
        // After switching to Monthly, the month labels such as "Jun" are expected to be on screen.
        rule.onNodeWithText("Jun").assertExists()
    }

    @Test
    fun leapFebruaryHas29Days() {
        rule.setContent { Caller(CalendarViewType.DAILY, LocalDate(2024, 2, 1)) }
        rule.onNodeWithText("29").assertExists()
        // 2024 is a leap year, so February stops at 29.
        rule.onNodeWithText("30").assertDoesNotExist()
    }

    @Test
    fun weekStartSetsLabelOrderAndColumnOfDayOne() {
        // 1 September 2024 is a Sunday.
        var config by mutableStateOf(CalendarConfig(weekStartDay = DayOfWeek.MONDAY))
        // config lives in snapshot state, so assigning it below recomposes KMPCalendar without
        // another setContent.
        rule.setContent { KMPCalendar(selectedDate = LocalDate(2024, 9, 1), onDateSelected = {}, config = config) }
        // Weekday labels are the nodes whose only text is one capital letter; sorting by left edge
        // gives their on-screen order.
        fun labels(): List<SemanticsNode> = rule.onAllNodes(SemanticsMatcher("weekday label") {
            it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.matches(Regex("[A-Z]")) == true
        }).fetchSemanticsNodes().sortedBy { it.boundsInRoot.left }
        fun order() = labels().joinToString("") { it.config[SemanticsProperties.Text].single().text }

        assertEquals("MTWTFSS", order())
        // With a Monday start, Sunday 1 September lands in the last column.
        assertEquals(labels().last().boundsInRoot.center.x, centerX("1"), 1f)

        config = CalendarConfig()
        rule.waitForIdle()
        // The default config starts on Sunday, so day 1 moves to the first column.
        assertEquals("SMTWTFS", order())
        assertEquals(labels().first().boundsInRoot.center.x, centerX("1"), 1f)
    }

    @Test
    fun dailyViewPaintsSelectedDateAndTodayWithTheirOwnColours() {
        // Day 1, or day 2 when today is the 1st, so the selected cell is never today's cell.
        val selected = LocalDate(today.year, today.month, if (today.dayOfMonth == 1) 2 else 1)
        val config = CalendarConfig(colors = CalendarColors(selectedColor = Color.Red, todayColor = Color.Blue))
        rule.setContent { KMPCalendar(selectedDate = selected, onDateSelected = {}, config = config) }
        // The cell is clickable, so its node carries the day's text and spans the whole cell.
        assertEquals(Color.Red, fillColour("${selected.dayOfMonth}"))
        assertEquals(Color.Blue, fillColour("${today.dayOfMonth}"))
    }
}
