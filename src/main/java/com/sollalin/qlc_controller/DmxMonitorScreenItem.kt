/*
 * Draws one monitor tile for a DMX channel in a lazy grid, with the channel's value shown as text
 * and as a bar. The holder keeps the shared state objects, and Compose calls invoke once per grid
 * index. Selection is kept as a set of universe-to-channel pairs in a shared state. Tapping the
 * tile hands the current selection state to ToggleSelection.
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class DmxMonitorScreenItem(
    private val items: List<Int>,
    private val channelValues: MutableState<IntArray>,
    private val channelMeta: MutableState<Array<String>>,
    private val selected: MutableState<Set<Pair<Int, Int>>>,
    private val universe: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // items maps a grid position to a channel number, so the grid can show any subset or order
        // of channels.
        val ch = items[i]          // 1-based DMX channel
        val idx = ch - 1
        // channelValues and channelMeta must each hold at least ch entries, or these reads throw.
        val v = channelValues.value[idx]
        val meta = channelMeta.value[idx]
        // The key includes the universe, so channel 5 selected in universe 1 does not show as
        // selected in universe 2.
        val isSel = (universe.intValue to ch) in selected.value
        // Selection takes priority over the metadata colour. Otherwise an empty meta or "#000000"
        // leaves no visible border. Any other meta must be a colour string that parseColor
        // accepts.
        val borderColor = if (isSel) MaterialTheme.colorScheme.primary else
            if (meta.isNotEmpty() && meta != "#000000") Color(
                android.graphics.Color.parseColor(meta)
            ) else Color.Transparent

        Box(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .border(2.dp, borderColor)
                .clickable(onClick = remember(isSel, ch) { ToggleSelection(isSel, ch, selected, universe) })
                .padding(6.dp)
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "U${universe.intValue} Ch $ch",
                    fontWeight = FontWeight.Bold
                )
                // Recomputed only when the raw value v changes.
                val progress = remember(v) { ValueFraction(v) }
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp),
                    color = ProgressIndicatorDefaults.linearColor,
                    trackColor = ProgressIndicatorDefaults.linearTrackColor,
                    strokeCap = ProgressIndicatorDefaults.LinearStrokeCap,
                )
                Text(text = v.toString())
            }
        }
    }

}
