/*
 * Stands in for a screen that needs QLC+ and names the address tried. It offers a retry through
 * vm.connect and a switch to Settings through the caller's callback. The tests find the two
 * buttons by "Try Connection" and "Go".
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shown in place of a screen that needs the connection to QLC+ while there is none. */
@Composable
fun WebSocketRequiredScreen(vm: ControlViewModel, onGoToSettings: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Not connected to QLC+ at \"${vm.address.value}\". Check the address in Settings.")
        // connect uses the current vm.address and, when it is blank, only cancels the old socket
        // and clears connected; this screen goes away once a socket opens and sets connected.
        Button(onClick = vm::connect, content = ComposableSingletonsWebSocketRequiredScreenKt.tryConnectionButtonContent)
        Button(onClick = onGoToSettings, content = ComposableSingletonsWebSocketRequiredScreenKt.goButtonContent)
    }
}
