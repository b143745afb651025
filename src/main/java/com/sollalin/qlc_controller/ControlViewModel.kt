package com.sollalin.qlc_controller

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import kotlin.math.roundToInt

/**
 * Talks to QLC+ over its WebSocket API and keeps the settings, which are saved in SharedPreferences.
 */
class ControlViewModel(app: Application) : AndroidViewModel(app) {
    private val prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /** host or host:port of QLC+; the port is 9999 when none is given. */
    val address = mutableStateOf(prefs.getString("address", "")!!)
    val defaultUniverse = mutableIntStateOf(prefs.getInt("defaultUniverse", 1))
    val pageSize = mutableIntStateOf(prefs.getInt("pageSize", 32))
    val dmxRefresh = mutableLongStateOf(prefs.getLong("dmxRefresh", 500))
    val dmxFade = mutableLongStateOf(prefs.getLong("dmxFade", 100))
    val qlcVersion = mutableIntStateOf(prefs.getInt("qlcVersion", 4))

    val connected = mutableStateOf(false)

    /** Title and text of the message that the dialog shows, or null. */
    val message = mutableStateOf<Pair<String, String>?>(null)

    /** Each text message received from QLC+. */
    val wsIncoming = MutableSharedFlow<String?>(extraBufferCapacity = 256)

    private val client = OkHttpClient()
    @Volatile
    private var ws: WebSocket? = null

    init {
        connect()
    }

    fun save() {
        prefs.edit()
            .putString("address", address.value)
            .putInt("defaultUniverse", defaultUniverse.intValue)
            .putInt("pageSize", pageSize.intValue)
            .putLong("dmxRefresh", dmxRefresh.longValue)
            .putLong("dmxFade", dmxFade.longValue)
            .putInt("qlcVersion", qlcVersion.intValue)
            .apply()
    }

    fun connect() {
        // QLC+ never answers a close frame, so the old socket is cancelled rather than closed.
        ws?.cancel()
        connected.value = false
        val host = address.value.trim()
        if (host.isEmpty()) return
        val url = "ws://" + (if (":" in host) host else "$host:9999") + "/qlcplusWS"
        ws = client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                connected.value = true
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                wsIncoming.tryEmit(text)
            }

            // A socket that was replaced may fail after its successor opened.
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (webSocket === ws) connected.value = false
            }
        })
    }

    private fun send(text: String) {
        ws?.send(text)
    }

    private fun absolute(channel: Int) = (defaultUniverse.intValue - 1) * 512 + channel

    /** Sets a channel of the default universe to a fraction (0..1) of full. */
    fun cc(channel: Int, fraction: Float) {
        send("CH|${absolute(channel)}|${(fraction * 255).roundToInt()}")
    }

    /** Releases a channel of the default universe that was set with [cc]. */
    fun ccReset(channel: Int) {
        send("QLC+API|sdResetChannel|${absolute(channel)}")
    }

    /** Asks for the values of one page of a universe; the last page stops at channel 512. */
    fun rUni(universe: Int, pageIndex: Int, pageSize: Int) {
        val first = pageIndex * pageSize + 1
        send("QLC+API|getChannelsValues|$universe|$first|${minOf(pageSize, 513 - first)}")
    }

    fun showMessage(title: String, text: String) {
        message.value = title to text
    }

    override fun onCleared() {
        ws?.cancel()
    }
}
