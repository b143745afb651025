/*
 * Parses getChannelsValues reply strings from a flow into per-channel value and label arrays held
 * in Compose state. Each record gives an index, a value and a label field, and channels 1..512 are
 * stored at index minus one.
 */
package com.sollalin.qlc_controller

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

class ChannelValuesCollector(
    private val vm: ControlViewModel,
    private val channelValuesState: MutableState<IntArray>,
    private val channelMetaState: MutableState<Array<String>>
) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        val msg = value ?: return
        if (!msg.startsWith("QLC+API|getChannelsValues")) return

        val parts = msg.split("|")
        // The copies are filled and then assigned back, so both states get new array objects. The
        // arrays need at least 512 slots to hold channel 512.
        val vals = channelValuesState.value.copyOf()
        val metas = channelMetaState.value.copyOf()

        // Fields 0 and 1 hold the command prefix; a last record of fewer than three fields is not
        // read.
        var i = 2
        while (i + 2 < parts.size) {
            val idx = parts[i].toIntOrNull()
            val value = parts[i + 1].toIntOrNull()
            // A label is kept only if it contains '#'. It is then the second '.'-separated piece,
            // so "a.#ff" gives "#ff"; otherwise it is empty.
            val meta = (parts[i + 2].takeIf { it.contains("#") })
                ?.split(".")
                ?.get(1) ?: ""

            // Records with a non-numeric or out-of-range index or value are skipped, but i still
            // advances.
            if (idx != null && value != null && idx in 1..512) {
                vals[idx - 1] = value
                metas[idx - 1] = meta
            }

            // QLC+ 5 sends one more field per channel than QLC+ 4
            i += when (vm.qlcVersion.intValue) {
                4 -> 3
                5 -> 4
                else -> 3
            }
        }
        channelValuesState.value = vals
        channelMetaState.value = metas
    }
}
