/*
 * Groups bar chart display options into one immutable value where every field has a default, so
 * callers name only the settings they change.
 */
package com.ralmerio.calendar.charts

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class BarChartConfig(
    val showValues: Boolean = true,
    val animateHeight: Boolean = true,
    val barWidth: Dp = 24.dp,
    val barSlotWidth: Dp = 64.dp,
    val chartHeight: Dp = 192.dp,
    val animationDuration: Int = 500
)
