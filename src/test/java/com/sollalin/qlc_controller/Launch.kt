package com.sollalin.qlc_controller

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, no test: `mvn test -Dtest=Launch -Dqlc.address=HOST[:PORT] [-Dqlc.screen=Monitor]`
 * starts MainActivity connected to QLC+, prints the text of the screen and saves its picture as
 * target/screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = Qlc.launch("address" to System.getProperty("qlc.address", "127.0.0.1"))
        val vm = Qlc.viewModel(scenario)
        rule.waitUntil(10_000) { vm.connected.value }
        System.getProperty("qlc.screen")?.let { rule.onNodeWithText(it).performClick() }
        // Two seconds for QLC+'s replies to come and show.
        repeat(20) {
            Thread.sleep(100)
            rule.mainClock.advanceTimeBy(100)
            rule.waitForIdle()
        }
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().forEach { println(it.config[SemanticsProperties.Text].joinToString()) }
        scenario.onActivity {
            val view = it.window.decorView
            val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(picture))
            File("target/screen.png").outputStream().use { out -> picture.compress(Bitmap.CompressFormat.PNG, 100, out) }
        }
    }
}
