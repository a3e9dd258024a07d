/*
 * Describes one bar as an immutable value: an optional payload, a percentage and a label.
 */
package com.ralmerio.calendar.charts

/**
 * The payload type T is left open, and data defaults to null, so a bar can be built from only
 * percentage and label.
 */
data class BarData<T>(
    val data: T? = null,
    val percentage: Int,
    val label: String,
)
