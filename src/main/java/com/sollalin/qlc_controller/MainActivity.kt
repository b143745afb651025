/*
 * Hosts the app's four screens under a bottom navigation bar, all sharing one ControlViewModel.
 * While vm.connected is false, any screen but Settings is replaced by WebSocketRequiredScreen,
 * whose button switches to Settings. A non-null vm.message is shown in a dialog above whatever
 * screen is open.
 */
package com.sollalin.qlc_controller

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider

/**
 * A screen's position here is its number in the when below, and Settings must stay last, since the
 * connection check and the switch to Settings use lastIndex.
 */
private val screens = listOf(
    "Console" to Icons.Default.Tune,
    "Monitor" to Icons.Default.GridView,
    "Commands" to Icons.Default.Terminal,
    "Settings" to Icons.Default.Settings,
)

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory supplies the Application that ControlViewModel needs; the provider keeps one
        // instance across recreation of the activity, so its init connects only when it is first
        // made.
        val vm = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[ControlViewModel::class.java]
        setContent {
            MaterialTheme {
                // rememberSaveable keeps the chosen tab, 0 for Console, across recreation.
                var screen by rememberSaveable { mutableIntStateOf(0) }
                Scaffold(bottomBar = {
                    NavigationBar {
                        screens.forEachIndexed { i, (label, icon) ->
                            NavigationBarItem(
                                selected = screen == i,
                                onClick = { screen = i },
                                icon = { Icon(icon, contentDescription = null) },
                                label = { Text(label) }
                            )
                        }
                    }
                }) { padding ->
                    Box(Modifier.padding(padding)) {
                        // Settings is the last screen; the others need the connection.
                        if (screen < screens.lastIndex && !vm.connected.value) {
                            WebSocketRequiredScreen(vm) { screen = screens.lastIndex }
                        } else when (screen) {
                            // The when drops the screen that was open from composition, so its
                            // remembered state, such as the command history, is lost on switching.
                            0 -> VirtualConsoleScreen(vm)
                            1 -> DmxMonitorScreen(vm)
                            2 -> CommandsScreen(vm)
                            else -> SettingsScreen(vm)
                        }
                    }
                }
                // Both OK and dismissing clear the message, which closes the dialog; the message
                // lives in the view model, so the dialog stays across tab changes.
                vm.message.value?.let { (title, text) ->
                    AlertDialog(
                        onDismissRequest = { vm.message.value = null },
                        confirmButton = { TextButton(onClick = { vm.message.value = null }) { Text("OK") } },
                        title = { Text(title) },
                        text = { Text(text) }
                    )
                }
            }
        }
    }
}
