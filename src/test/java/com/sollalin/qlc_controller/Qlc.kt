package com.sollalin.qlc_controller

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The tests' own connection to the QLC+ that .ci/run starts on 127.0.0.1, universe 1. */
object Qlc {
    private val replies = LinkedBlockingQueue<String>()
    private val ws = OkHttpClient().newWebSocket(
        Request.Builder().url("ws://127.0.0.1:9999/qlcplusWS").build(),
        object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                replies.add(text)
            }
        })

    fun set(channel: Int, value: Int) = ws.send("CH|$channel|$value")

    @Synchronized
    fun value(channel: Int): Int {
        replies.clear()
        ws.send("QLC+API|getChannelsValues|1|$channel|1")
        return replies.poll(5, TimeUnit.SECONDS)!!.split("|")[3].toInt()
    }

    /** Saves these settings alone, as a user would have left them; they last from test to test. */
    fun settings(vararg settings: Pair<String, Any>) {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("settings", 0).edit().clear()
        settings.forEach { (key, v) -> if (v is Int) prefs.putInt(key, v) else prefs.putString(key, v.toString()) }
        prefs.commit()
    }

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** Starts MainActivity, with these settings alone when some are given. */
    fun launch(vararg settings: Pair<String, Any>): ActivityScenario<MainActivity> {
        if (settings.isNotEmpty()) settings(*settings)
        return ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
    }

    /**
     * Ends the activities, and with them their connections and polling, and runs what is still
     * queued on the main looper (such as Compose's handling of a state set on OkHttp's thread)
     * before the next test: work dropped from the looper between tests leaves Compose stuck later.
     */
    fun closeAll() {
        scenarios.forEach { it.close() }
        scenarios.clear()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun viewModel(scenario: ActivityScenario<MainActivity>): ControlViewModel {
        lateinit var vm: ControlViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[ControlViewModel::class.java] }
        return vm
    }
}

fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
