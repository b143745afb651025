/*
 * Checks the DMX monitor against QLC+: values showing in cells, and the group fader, Reset and
 * Flash acting on selected channels. It also feeds replies straight to a ChannelValuesCollector,
 * without a screen.
 */
package com.sollalin.qlc_controller

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DmxMonitorTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun closeActivities() = Qlc.closeAll()

    private fun openMonitor() {
        Qlc.launch("address" to "127.0.0.1")
        rule.onNodeWithText("Monitor").performClick()
        rule.waitForText("U1 Ch 1")
    }

    /**
     * Both selected channels, 5 and 6, must reach the value.
     */
    private fun waitForQlc(value: Int) = rule.waitUntil(5_000) { Qlc.value(5) == value && Qlc.value(6) == value }

    @Test
    fun showsQlcValuesInTheirCells() {
        // Set before the screen opens, so 55 reaches the grid through the polling reply.
        Qlc.set(8, 55)
        openMonitor()
        rule.waitForText("55")
    }

    @Test
    fun setsResetsAndFlashesTheSelectedChannels() {
        openMonitor()
        // Channel 7 is selected and deselected again.
        listOf(5, 6, 7, 7).forEach { rule.onNodeWithText("U1 Ch $it").performClick() }
        // SetProgress stands in for a drag to 200 on the group fader, the single node with that
        // action.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(200f) }
        waitForQlc(200)
        // Channel 7 was deselected, so it stays at 0.
        assertEquals(0, Qlc.value(7))
        rule.onNodeWithText("Reset").performClick()
        waitForQlc(0)
        val flash = rule.onNodeWithText("Flash")
        // Holding Flash down should drive the selected channels to full, 255, and lifting it back
        // to 0.
        flash.performTouchInput { down(center) }
        waitForQlc(255)
        flash.performTouchInput { up() }
        waitForQlc(0)
    }

    @Test
    fun channelValuesCollectorReadsBothRecordLengthsSkipsOtherChannelsAndEndsAtAPartialRecord() = runBlocking {
        val vm = ControlViewModel(ApplicationProvider.getApplicationContext<Application>())
        val values = mutableStateOf(IntArray(512))
        val metas = mutableStateOf(Array(512) { "" })
        val collector = ChannelValuesCollector(vm, values, metas)
        collector.emit("QLC+API|getChannelsValues|1|10|0.#FF0000|2|20|3|3|0|0.#000000")
        vm.qlcVersion.intValue = 5
        collector.emit("QLC+API|getChannelsValues|4|40|0.#00FF00|x|513|99||x|0|50||x")
        collector.emit("QLC+API|getChannelsValues|5|60||x|")
        collector.emit("QLC+API|sdResetChannel|1")
        assertEquals(listOf(10, 20, 0, 40, 60), values.value.take(5))
        assertEquals(130, values.value.sum())
        assertEquals(listOf("#FF0000", "", "#000000", "#00FF00"), metas.value.take(4))
    }
}
