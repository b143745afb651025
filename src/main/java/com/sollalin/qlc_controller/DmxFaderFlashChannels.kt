package com.sollalin.qlc_controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drives every selected channel to [fraction] of full at once, recording [dmxValue], read unsigned,
 * in channelValues.
 */
internal fun groupFaderWithFxSendDmxValue(
    scope: CoroutineScope,
    selected: Set<Pair<Int, Int>>,
    vm: ControlViewModel,
    channelValues: IntArray,
    fraction: Float,
    dmxValue: Byte
) {
    selected.forEach { (_, channelNumber) ->
        channelValues[channelNumber - 1] = dmxValue.toInt() and 0xFF
        scope.launch { vm.cc(channelNumber, fraction) }
    }
}
