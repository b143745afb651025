/*
 * Turns press gestures on a group fader into momentary full-on or full-off sends for the selected
 * channels. Press sends 1f with byte 255, and Release or Cancel sends 0f with byte 0. Both go
 * through groupFaderWithFxSendDmxValue with the same scope, selection, view model and value array.
 * Any other interaction is ignored.
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class FaderPressCollector(
    private val scope: CoroutineScope,
    private val selected: Set<Pair<Int, Int>>,
    private val vm: ControlViewModel,
    private val channelValues: IntArray
) : FlowCollector<Interaction> {

    override suspend fun emit(value: Interaction) {
        // Cancel is handled like Release, so an interrupted gesture still returns the fader to 0.
        when (value) {
            is PressInteraction.Press -> {
                // When the fader is pressed, set it to full
                groupFaderWithFxSendDmxValue(
                    scope,
                    selected,
                    vm,
                    channelValues,
                    1f,
                    255.toByte()
                )
            }
            is PressInteraction.Release, is PressInteraction.Cancel  -> {
                // When the fader is released, set it back to 0
                groupFaderWithFxSendDmxValue(
                    scope,
                    selected,
                    vm,
                    channelValues,
                    0f,
                    0.toByte()
                )
            }
        }
    }
}
