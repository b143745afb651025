/*
 * Toggles one channel of the current universe in a set of (universe, channel) pairs. It removes
 * the pair if isSel is true and adds it otherwise.
 */
package com.sollalin.qlc_controller

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

class ToggleSelection(
    private val isSel: Boolean,
    private val ch: Int,
    private val selectedState: MutableState<Set<Pair<Int, Int>>>,
    private val universeState: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // The universe is read when invoked, not at construction.
        val key = Pair(universeState.intValue, ch)
        selectedState.value =
            if (isSel) selectedState.value - key else selectedState.value + key
    }
}
