/*
 * Resets every selected channel through ccReset, ignoring each pair's first element.
 */
package com.sollalin.qlc_controller

internal fun resetSelectedChannels(
    selected: Set<Pair<Int, Int>>,
    vm: ControlViewModel
) {
    selected.forEach { (_, channelNumber) ->
        vm.ccReset(channelNumber)
    }
}
