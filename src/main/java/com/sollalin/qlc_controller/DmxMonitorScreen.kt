/*
 * Shows the 512 channels of one universe in a grid, keeps their values current from QLC+ and
 * applies the group fader, Reset and Flash to the selected channels. One effect polls QLC+ for the
 * whole universe every dmxRefresh milliseconds. Another passes every incoming message to a
 * collector that fills channelValues and channelMeta, which the remembered grid item reads. The
 * selection set feeds the fader, Reset and the Flash collector, whose effect restarts whenever the
 * set changes.
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The 512 channels of a universe, with a group fader, Reset and Flash for the selected ones.
 */
@Composable
fun DmxMonitorScreen(vm: ControlViewModel) {
    // Starts at the default universe but stays local, so the chips below change what is shown
    // without touching the saved setting.
    val universe = remember { mutableIntStateOf(vm.defaultUniverse.intValue) }
    // Indexed by channel number minus one.
    val channelValues = remember { mutableStateOf(IntArray(512)) }
    val channelMeta = remember { mutableStateOf(Array(512) { "" }) }
    val selected = remember { mutableStateOf(setOf<Pair<Int, Int>>()) }
    val items = remember { (1..512).toList() }
    val item = remember { DmxMonitorScreenItem(items, channelValues, channelMeta, selected, universe) }
    var groupValue by remember { mutableFloatStateOf(0f) }
    val flash = remember { MutableInteractionSource() }
    val scope = rememberCoroutineScope()

    // Page 0 of size 512 asks for channels 1 to 512 in one request. The key restarts the loop for
    // a newly picked universe, and the delay is read on each pass, so a changed refresh applies
    // from the next one.
    LaunchedEffect(universe.intValue) {
        while (true) {
            vm.rUni(universe.intValue, 0, 512)
            delay(vm.dmxRefresh.longValue)
        }
    }
    // wsIncoming is a fixed field, so this collection starts once and runs until the screen leaves
    // composition.
    LaunchedEffect(vm.wsIncoming) {
        vm.wsIncoming.collect(ChannelValuesCollector(vm, channelValues, channelMeta))
    }
    // Keyed on the selection so the collector is rebuilt with the current set; it gets the array
    // held at that moment.
    LaunchedEffect(flash, selected.value) {
        flash.interactions.collect(FaderPressCollector(this, selected.value, vm, channelValues.value))
    }

    Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            for (u in 1..4) {
                FilterChip(selected = universe.intValue == u, onClick = { universe.intValue = u }, label = { Text("U$u") })
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Values go out only when a drag or tap ends, not on each step, and are rounded, so
            // 199.6 is sent as 200.
            Slider(
                value = groupValue,
                onValueChange = { groupValue = it },
                modifier = Modifier.weight(1f),
                valueRange = 0f..255f,
                onValueChangeFinished = {
                    scope.launch { setChannelsWithFade(selected.value, vm, groupValue.roundToInt(), channelValues.value) }
                }
            )
            Text("${groupValue.roundToInt()}")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { resetSelectedChannels(selected.value, vm) }) { Text("Reset") }
            // Has no click action; presses and releases reach the Flash collector through the
            // interaction source.
            Button(onClick = {}, interactionSource = flash) { Text("Flash") }
        }
        LazyVerticalGrid(
            columns = GridCells.Adaptive(96.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            items(
                items.size,
                ItemKey({ it!! }, items),
                ItemSpan({ _, _ -> GridItemSpan(1) }, items),
                ItemContentType(NullItemKey, items)
            ) { item(this, it) }
        }
    }
}
