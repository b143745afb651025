/*
 * Handles incoming reply strings, skipping nulls; for a channel-values reply it adds the offset to
 * the reported level and passes the sum to the view model as a fraction, or shows a message when
 * the sum leaves 0..255.
 */
package com.sollalin.qlc_controller

import kotlinx.coroutines.flow.FlowCollector

class AddValueCollector(val value: Int, val vm: ControlViewModel, val channel: Int) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value == null) {

            return
        }
        if (value.startsWith("QLC+API|getChannelsValues")) {
            // Field 3 holds the current level: with 200 and an offset of 60, 260/255 is above 1,
            // so only the message is shown.
            val parts = value.split("|")

            // Channel values are 0..255; cc takes a 0..1 fraction
            if ((parts[3].toInt() + this.value) / 255f in 0f..1f) {
                vm.cc(channel, (parts[3].toInt() + this.value) / 255f)
            } else {
                vm.showMessage("Info", "The result of this operation is outside the allowed range 0 to 255.\nIt has been truncated to prevent fatal failure.\nNext time please don't specify such a value.")
            }

        }
    }
}
