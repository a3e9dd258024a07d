/*
 * Compose UI tests for the bar chart: one renders two bars, taps below a value label and expects
 * the matching BarData back through onBarClick; the other reads getBarColor at both sides of each
 * band edge inside a composition.
 */
package com.ralmerio.calendar.charts

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class KMPBarChartTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun barsShowPercentagesAndReportTappedBar() {
        val data = listOf(BarData("a", 80, "Mon"), BarData("b", 30, "Tue"))
        var clicked: BarData<String>? = null
        rule.setContent { KMPBarChart(data = data, onBarClick = { clicked = it }) }
        rule.onNodeWithText("80%").assertExists()
        val value = rule.onNodeWithText("30%").fetchSemanticsNode().boundsInRoot
        // The bar stands just below its value.
        rule.onRoot().performTouchInput { click(Offset(value.center.x, value.bottom + 20f)) }
        rule.waitForIdle()
        assertEquals(data[1], clicked)
    }

    @Test
    fun barColourBandsMeetAtTheirEdges() {
        val colours = mutableMapOf<Int, Color>()
        // getBarColor is called inside setContent, so the colours are collected during
        // composition.
        rule.setContent { listOf(25, 26, 50, 51, 75, 76).forEach { colours[it] = getBarColor(it) } }
        rule.waitForIdle()
        val red = Color(0xFFEF4444)
        val amber = Color(0xFFF59E0B)
        val green = Color(0xFF10B981)
        val blue = Color(0xFF3B82F6)
        // Each pair (25/26, 50/51, 75/76) shows the band edge falling between the two values.
        assertEquals(mapOf(25 to red, 26 to amber, 50 to amber, 51 to green, 75 to green, 76 to blue), colours)
    }
}
