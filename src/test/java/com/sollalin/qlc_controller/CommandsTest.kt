/*
 * Drives the Commands screen against the QLC+ that Qlc connects to. It checks that commands change
 * channel 20, that invalid ones only show a message, and that the history lists newest first and
 * refills the field when tapped.
 */
package com.sollalin.qlc_controller

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CommandsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun closeActivities() = Qlc.closeAll()

    @Test
    fun addsAndSubtractsWithAHistoryNewestFirst() {
        // From 100, "20 + 20" gives 120 and "20-30" then 90; "20 + 200" would give 300, past the
        // DMX maximum of 255.
        Qlc.set(20, 100)
        Qlc.launch("address" to "127.0.0.1")
        rule.onNodeWithText("Commands").performClick()
        rule.waitForText("Send")
        val input = rule.onNode(hasSetTextAction())
        fun send(command: String) {
            input.performTextReplacement(command)
            rule.onNodeWithText("Send").performClick()
        }
        send("20 + 20")
        rule.waitUntil(5_000) { Qlc.value(20) == 120 }
        send("20-30")
        rule.waitUntil(5_000) { Qlc.value(20) == 90 }
        // Out of range, and not a command: each shows a message and sends nothing.
        for (command in listOf("20 + 200", "hello")) {
            send(command)
            rule.waitForText("Info")
            rule.onNodeWithText("OK").performClick()
        }
        assertEquals(90, Qlc.value(20))
        // Vertical positions listed newest first; being equal to their sorted order, they run top
        // to bottom. "hello" is left out since the regex keeps it out of the history.
        val tops = listOf("20 + 200", "20-30", "20 + 20").map { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
        rule.onNodeWithText("20-30").performClick()
        input.assert(hasText("20-30"))
    }
}
