/*
 * Checks reaching QLC+ from the not-connected screen, by Go and then Connect in Settings and by
 * Try Connection. It also checks that the faders-per-page setting reaches the Console and lasts
 * into a new activity.
 */
package com.sollalin.qlc_controller

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun closeActivities() = Qlc.closeAll()

    // Nothing listens on port 9 here.
    private fun launchWithoutServer() = Qlc.launch("address" to "127.0.0.1:9").also { rule.waitForText("Try Connection") }

    @Test
    fun goOpensSettingsWhereTheAddressConnects() {
        launchWithoutServer()
        rule.onNodeWithText("Go").performClick()
        rule.onNode(hasSetTextAction() and hasText("QLC+ address (host or host:port)")).performTextReplacement("127.0.0.1")
        rule.onNodeWithText("Connect").performClick()
        rule.onNodeWithText("Console").performClick()
        rule.waitForText("Page 1 / 16")
    }

    @Test
    fun tryConnectionConnectsAgain() {
        val vm = Qlc.viewModel(launchWithoutServer())
        // As if QLC+ had come up at the address.
        vm.address.value = "127.0.0.1"
        // The retry reads the address just set on the view model.
        rule.onNodeWithText("Try Connection").performClick()
        rule.waitForText("Page 1 / 16")
    }

    @Test
    fun pageSizeShowsInTheConsoleAndOutlivesTheActivity() {
        Qlc.launch("address" to "127.0.0.1")
        rule.onNodeWithText("Settings").performClick()
        val field = rule.onNode(hasSetTextAction() and hasText("Faders per page"))
        // "many" is not a number, so 100 stays, and 512 / 100 needs 6 pages.
        field.performTextReplacement("100")
        field.performTextReplacement("many")
        rule.onNodeWithText("Console").performClick()
        rule.waitForText("Page 1 / 6")
        Qlc.closeAll()
        // Launched without settings, so the saved page size is read back.
        Qlc.launch()
        rule.waitForText("Page 1 / 6")
    }
}
