/*
 * Exercises the controller UI and its view model against the Qlc test helpers by setting and
 * reading channel values, launching the activity with extras, then waiting on rendered text or on
 * the wsIncoming flow. Each test depends on Qlc.closeAll running afterwards.
 */
package com.sollalin.qlc_controller

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VirtualConsoleTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun closeActivities() = Qlc.closeAll()

    @Test
    fun showsQlcValuesAndSendsAMovedFader() {
        Qlc.set(2, 77)
        Qlc.launch("address" to "127.0.0.1")
        rule.waitForText("77")
        // The fourth fader is channel 4.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[3]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        rule.waitUntil(5_000) { Qlc.value(4) == 127 }
    }

    @Test
    fun readsQlc5RepliesWithTheirLongerRecordsUpToAPartialLastRecord() {
        val vm = Qlc.viewModel(Qlc.launch("qlcVersion" to 5))
        // Sets the connected flag by hand, so the replies pushed below are handled without any
        // connection being made.
        vm.connected.value = true
        rule.waitUntil(5_000) {
            // Emitting again on every poll means replies dropped before a collector subscribes are
            // sent again. Each record has four fields here, and the third record's colour field is
            // empty.
            vm.wsIncoming.tryEmit("QLC+API|getChannelsValues|1|11|0.#FF0000|x|2|22|0.#000000|x|3|33||x")
            // A reply that ends in a separator.
            vm.wsIncoming.tryEmit("QLC+API|getChannelsValues|4|44||x|")
            listOf("11", "22", "33", "44").all { rule.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun rUniAsksForTheLastPageUpToChannel512() = runBlocking {
        Qlc.settings("address" to "127.0.0.1")
        val vm = ControlViewModel(ApplicationProvider.getApplicationContext<Application>())
        val reply = withTimeout(5_000) {
            // onSubscription calls rUni only once first is collecting, so the reply cannot arrive
            // before anyone is listening.
            vm.wsIncoming.onSubscription { vm.rUni(1, 5, 100) }.first { it!!.startsWith("QLC+API|getChannelsValues") }
        }
        // drop(2) removes the two header fields, and chunked(3) keeps each record's channel, so
        // page 5 should list channels 501 through 512.
        assertEquals((501..512).map { "$it" }, reply!!.split("|").drop(2).chunked(3).map { it[0] })
    }
}
