/*
 * Holds four calendar highlight colors, each defaulting to Compose's Color.Unspecified sentinel.
 */
package com.ralmerio.calendar

import androidx.compose.ui.graphics.Color

data class CalendarColors(
    val selectedColor: Color = Color.Unspecified,
    val todayColor: Color = Color.Unspecified,
    val weekRangeColor: Color = Color.Unspecified,
    val disabledColor: Color = Color.Unspecified
)
