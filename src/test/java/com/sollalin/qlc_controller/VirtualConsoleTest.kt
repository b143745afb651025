package com.sollalin.qlc_controller

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class VirtualConsoleTest {
    @get:Rule
    val rule = createEmptyComposeRule()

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
}
