/*
 * Shows a paged grid of 0–255 faders for the 512 channels of one universe and keeps them in step
 * with the controller in both directions. A polling loop calls the view model for the current page
 * at the configured refresh interval. A separate collector parses "getChannelsValues" replies from
 * the incoming stream into whole-array copies of values and colours. Moving a fader writes into
 * the same local array and then sends the value on as a fraction of 255. Picking a page changes
 * pageIndex, which narrows the visible channels and restarts the polling loop.
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

@Composable
fun VirtualConsoleScreen(vm: ControlViewModel) {
    var pageIndex by remember { mutableIntStateOf(0) }
    val universe by remember { mutableIntStateOf(vm.defaultUniverse.intValue) }
    val pageSize = vm.pageSize.intValue
    val totalChannels = 512
    // Ceiling division, so a partial last page still gets an entry: with pageSize 24, (512 + 23) /
    // 24 = 22 pages.
    val pageCount = (totalChannels + pageSize - 1) / pageSize

    // Every change builds a copy and assigns it, because writing into the existing array keeps the
    // same reference and would not trigger recomposition.
    var channelValues by remember {
        mutableStateOf(IntArray(totalChannels))
    }

    // One colour string per channel at index channel − 1; an empty string means no colour was
    // reported.
    var channelColours by remember {
        mutableStateOf(Array(totalChannels){""})
    }

    // The page's 1-based channel range: pageIndex 21 with pageSize 24 starts at 505, and
    // endChannel is clamped from 528 down to 512.
    val startChannel = ((pageIndex * pageSize) + 1).coerceIn(1, totalChannels)
    val endChannel = (startChannel + pageSize - 1).coerceAtMost(totalChannels)
    val visibleChannels = (startChannel..endChannel).toList()
    val scope = rememberCoroutineScope()
    var expanded by remember { mutableStateOf(false) }

    // Refresh DMX values at the configured refresh interval
    LaunchedEffect(universe, pageIndex, pageSize) {
        // A change of universe, page or page size cancels this loop and starts a new one. The
        // delay reads dmxRefresh on every pass, so a new interval applies from the next cycle.
        while (true) {
            vm.rUni(universe, pageIndex, pageSize)
            delay(vm.dmxRefresh.longValue.toDuration(DurationUnit.MILLISECONDS))
        }
    }

    // Null items and lines with any other prefix are ignored.
    LaunchedEffect(vm.wsIncoming) {
        vm.wsIncoming.collect { data ->
            if (data?.startsWith("QLC+API|getChannelsValues") == true) {
                val parts = data.split("|")
                // Built from the current arrays, so channels missing from this reply keep their
                // previous values and colours.
                val updatedValues = channelValues.copyOf()
                val updatedChannelColours = channelColours.copyOf()
                // Records start at field 2 and are read as channel, value, then a colour field; a
                // last record with fewer fields, as after a trailing separator, is not read.
                var i = 2
                while (i + 2 < parts.size) {
                    val channel = parts[i].toIntOrNull()
                    val value = parts[i + 1].toIntOrNull()
                    val colourField = parts[i + 2]
                    // Keeps the part after the first dot, so a field such as "x.#ff0000" yields
                    // "#ff0000". A field without "#" clears that channel's colour.
                    val colour = if (colourField.contains("#")) {
                       colourField.split(".")[1]
                    } else {""}

                    // A record with a non-numeric channel or value, or a channel outside 1..512,
                    // is skipped, but the index still advances so later records stay aligned.
                    if (channel != null && value != null && channel in 1..totalChannels) {
                        updatedValues[channel - 1] = value
                        updatedChannelColours[channel - 1] = colour
                    }

                    // Version 5 records take four fields, so the field after the colour is stepped
                    // over.
                    when (vm.qlcVersion.intValue) {
                        4 -> i += 3
                        5 -> i += 4
                        else -> i += 3 // Default to version 4 for unknown version
                    }
                }
                channelValues = updatedValues
                channelColours = updatedChannelColours
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { expanded = !expanded }
        ) {
            OutlinedTextField(
                value = "Page ${pageIndex + 1} / $pageCount",
                onValueChange = {},
                modifier = Modifier.menuAnchor().fillMaxWidth(), // menuAnchor links dropdown to textfield
                readOnly = true,
                label = { Text("Page") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) }
            )
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                for (i in 0 until pageCount) {
                    DropdownMenuItem(
                        text = { Text("Page ${i + 1}") },
                        onClick = {
                            pageIndex = i
                            expanded = false
                        }
                    )
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .verticalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each fader's handler updates local state first so the fader moves at once, then
            // sends the value in a coroutine from the composition scope.
            visibleChannels.forEach { ch ->
                VerticalFader(
                    channel = ch,
                    value = channelValues[ch - 1],
                    onValueChange = { newVal ->
                        // Update local state
                        val updated = channelValues.copyOf()
                        updated[ch - 1] = newVal
                        channelValues = updated
                        scope.launch {
                            // Scales 0–255 to 0.0–1.0, for example 255 becomes 1.0.
                            vm.cc(ch, newVal / 255f)
                        }
                                    },
                    channelColours[ch-1]
                    )

            }
        }
    }
}

/**
 * Draws one channel as a rotated slider with its number above and current value below; meta is the
 * colour string used for the thumb.
 */
@Composable
fun VerticalFader(channel: Int, value: Int, onValueChange: (Int) -> Unit, meta: String) {
    // Internal state for smoother dragging
    var sliderVal by remember { mutableIntStateOf(value) }

    // Sync external value into local sliderVal
    LaunchedEffect(value) {
        // Copies an outside change, such as a polled value, into the drag state; between such
        // changes the local value leads.
        sliderVal = value
    }

    // The Slider works on its default 0..1 range, so 128 becomes about 0.502.
    val fraction = sliderVal / 255f

    // An empty string or "#000000" falls back to the theme's secondary colour.
    val thumbColour = if (meta != "" && meta != "#000000") {
        Color(android.graphics.Color.parseColor(meta))
    }
    else { MaterialTheme.colorScheme.secondary }

    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(80.dp)) {
        Text("Ch ${channel}")
        // The slider position is multiplied by 255 and truncated to an Int, so 0.5 gives 127.
        Slider(
            value = fraction,
            onValueChange = {
                sliderVal = (it * 255).toInt()
                onValueChange(sliderVal)
            },
            modifier = Modifier
                .width(240.dp) // now vertical height due to rotation
                .rotate(-90f)
                .padding(vertical = 30.dp),
            colors = SliderDefaults.colors(
                thumbColor = thumbColour,
                activeTrackColor = MaterialTheme.colorScheme.secondary,
                inactiveTrackColor = MaterialTheme.colorScheme.secondaryContainer
            )
        )
        // Shows the local 0–255 value, which follows the drag before any reply arrives.
        Text("${sliderVal}")
    }
}
