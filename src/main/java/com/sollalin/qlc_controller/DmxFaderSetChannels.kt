/*
 * Sends one value to each selected channel in turn, records it locally, then waits dmxFade
 * milliseconds before the next channel.
 */
package com.sollalin.qlc_controller

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

internal suspend fun setChannelsWithFade(
    selected: Set<Pair<Int, Int>>,
    vm: ControlViewModel,
    newVal: Int,
    channelValues: IntArray,
) {
    selected.forEach { (_, channelNumber) ->

        vm.cc(channelNumber, newVal / 255f)
        // Channel numbers are 1-based, so channel 1 is stored at index 0.
        channelValues[channelNumber - 1] = newVal

        delay(vm.dmxFade.longValue.toDuration(DurationUnit.MILLISECONDS))
    }

}
