/*
 * Draws a horizontally scrollable bar chart of percentages inside a bordered card, with one bar
 * slot per item above a baseline and a row of labels below it. KMPBarChart owns the selected-bar
 * state and hands it, with a setter, to every BarSlot, so a tap in one slot recolors all of them.
 * Each BarSlot turns its percentage into a height relative to the chart height, can animate toward
 * that height, and colors the bar by getBarColor's band. Selection is matched by label, so items
 * that share a label highlight together.
 */
package com.ralmerio.calendar.charts

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Picks the bar color for a percentage: red, amber, green, then blue for the highest band. */
@Composable
fun getBarColor(percentage: Int): Color =
  when (percentage) {
    in 0..25 -> Color(0xFFEF4444)
    in 26..50 -> Color(0xFFF59E0B)
    in 51..75 -> Color(0xFF10B981)
    else -> Color(0xFF3B82F6)
  }

@Composable
fun <T> KMPBarChart(
  data: List<BarData<T>>,
  modifier: Modifier = Modifier,
  config: BarChartConfig = BarChartConfig(),
  onBarClick: ((BarData<T>) -> Unit)? = null,
  initialSelectedLabel: String? = null,
) {
  val scrollState = rememberScrollState()
  // The selection lives here rather than in each slot, so exactly one label is highlighted across
  // the whole chart.
  var selectedBar by remember { mutableStateOf<BarData<T>?>(null) }

  // Keyed on data, this runs again whenever the list changes and picks the first bar whose label
  // equals initialSelectedLabel. It yields null when that label is null or absent. A change to
  // initialSelectedLabel alone does not rerun it.
  LaunchedEffect(data) {
    selectedBar = initialSelectedLabel?.let { label -> data.firstOrNull { it.label == label } }
  }

  // The card is 64.dp taller than the bar area, which leaves room for the baseline and up to three
  // lines of labels beneath the bars.
  Card(
    modifier =
      modifier
        .fillMaxWidth()
        .height(config.chartHeight + 64.dp)
        .border(
          1.dp,
          MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
          RoundedCornerShape(12.dp),
        ),
    shape = RoundedCornerShape(12.dp),
    colors = CardDefaults.cardColors(containerColor = Color.Transparent),
    elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
  ) {
    Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
      Box(modifier = Modifier.fillMaxWidth().horizontalScroll(scrollState)) {
        // The minimum width of barSlotWidth times the item count keeps every slot at full width
        // and makes the content scroll instead of shrinking. For example, 10 bars at 40.dp need
        // 400.dp. An empty list gives a minimum of 0.
        Column(
          modifier =
            Modifier.widthIn(min = config.barSlotWidth * data.size)
              .fillMaxWidth()
              .padding(horizontal = 8.dp)
        ) {
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
          ) {
            data.forEach { barData ->
              BarSlot(
                barData = barData,
                selectedBar = selectedBar,
                config = config,
                onBarClick = onBarClick,
                onSelect = { selectedBar = it },
              )
            }
          }

          Box(
            modifier =
              Modifier.fillMaxWidth()
                .height(1.dp)
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f))
          )

          // The labels use the same slot width and SpaceEvenly arrangement as the bar row, so each
          // label sits centered under its own bar.
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
          ) {
            data.forEach { barData ->
              Text(
                text = barData.label,
                modifier =
                  Modifier.width(config.barSlotWidth).padding(start = 1.dp, top = 4.dp, end = 1.dp),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 3,
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp, lineHeight = 11.sp),
              )
            }
          }
        }
      }
    }
  }
}

@Composable
private fun <T> BarSlot(
  barData: BarData<T>,
  selectedBar: BarData<T>?,
  config: BarChartConfig,
  onBarClick: ((BarData<T>) -> Unit)?,
  onSelect: (BarData<T>) -> Unit,
) {
  // The target height starts at 0.dp, so on first composition the animation grows each bar up from
  // the baseline.
  var barHeight by remember { mutableStateOf(0.dp) }
  val animatedBarHeight by
    animateDpAsState(
      targetValue = barHeight,
      animationSpec = tween(durationMillis = config.animationDuration, easing = LinearEasing),
    )

  LaunchedEffect(barData) {
    // For example, a chartHeight of 200.dp with a percentage of 30 gives 60.dp. Anything under
    // 4.dp is raised to 4.dp, so a 0% bar still shows as a visible stub.
    val calculatedHeight = (config.chartHeight * (barData.percentage.toFloat() / 100))
    barHeight = if (calculatedHeight < 4.dp) 4.dp else calculatedHeight
  }

  val slotModifier =
    Modifier.width(config.barSlotWidth)
      .height(config.chartHeight)
      .padding(horizontal = 2.dp)

  // Taps are detected only when onBarClick is given, so without it the bars cannot be selected at
  // all.
  val clickModifier =
    if (onBarClick != null) {
      // Keying pointerInput on barData restarts the gesture detector when the item changes, so a
      // tap always reports the current item.
      Modifier.pointerInput(barData) {
        detectTapGestures {
          // The selection is updated before the caller's callback runs.
          onSelect(barData)
          onBarClick(barData)
        }
      }
    } else {
      Modifier
    }

  Column(
    modifier = slotModifier,
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Bottom,
  ) {
    // Because the column arranges its children to the bottom, the value text rides just above the
    // top of the bar.
    if (config.showValues) {
      Text(
        text = "${barData.percentage}%",
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(bottom = 2.dp),
      )
    }

    Spacer(
      modifier =
        Modifier.width(config.barWidth)
          .height(if (config.animateHeight) animatedBarHeight else barHeight)
          .background(
            color =
              if (selectedBar?.label == barData.label) {
                getBarColor(barData.percentage).copy(alpha = 1f)
              } else {
                getBarColor(barData.percentage).copy(alpha = 0.85f)
              },
            shape = RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp),
          )
          .then(clickModifier)
    )
  }
}
