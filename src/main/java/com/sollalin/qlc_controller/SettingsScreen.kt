/*
 * Edits the QLC+ address and five numeric settings held in ControlViewModel. The address is a
 * local draft until Connect copies it into the view model, saves and reconnects. Each number goes
 * through NumberSetting, which writes a valid value at once and then saves every setting.
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/** Every number is saved as soon as it is valid; the address is saved and connected to by Connect. */
@Composable
fun SettingsScreen(vm: ControlViewModel) {
    // While typing, vm.address, and so the address WebSocketRequiredScreen names, keeps its old
    // value.
    var address by remember { mutableStateOf(vm.address.value) }
    Column(
        modifier = Modifier.fillMaxSize().padding(12.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        OutlinedTextField(
            value = address,
            onValueChange = { address = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("QLC+ address (host or host:port)") },
            singleLine = true
        )
        // connect reads vm.address, so the address must be set before it; saving first keeps the
        // address even when the connection fails.
        Button(onClick = {
            vm.address.value = address
            vm.save()
            vm.connect()
        }) { Text("Connect") }
        // Ranges are inclusive; typing "0" or "5" here leaves the default universe as it was.
        NumberSetting(vm, "Default universe", vm.defaultUniverse.intValue.toLong(), 1L..4L) { vm.defaultUniverse.intValue = it.toInt() }
        // With 100 faders per page, SettingsTest expects the Console to show 6 pages, 512 / 100
        // rounded up.
        NumberSetting(vm, "Faders per page", vm.pageSize.intValue.toLong(), 1L..512L) { vm.pageSize.intValue = it.toInt() }
        NumberSetting(vm, "DMX refresh (ms)", vm.dmxRefresh.longValue, 10L..60_000L) { vm.dmxRefresh.longValue = it }
        NumberSetting(vm, "Fade between channels (ms)", vm.dmxFade.longValue, 0L..60_000L) { vm.dmxFade.longValue = it }
        NumberSetting(vm, "QLC+ version (4 or 5)", vm.qlcVersion.intValue.toLong(), 4L..5L) { vm.qlcVersion.intValue = it.toInt() }
    }
}

/** A text that doesn't parse as a number in range keeps the value it had. */
@Composable
private fun NumberSetting(vm: ControlViewModel, label: String, value: Long, range: LongRange, onChange: (Long) -> Unit) {
    // Seeded from value only on first composition; the field may hold text out of range, such as
    // "-5", while the setting keeps its last valid value.
    var text by remember { mutableStateOf(value.toString()) }
    OutlinedTextField(
        value = text,
        onValueChange = { typed ->
            text = typed
            typed.toLongOrNull()?.takeIf { it in range }?.let {
                // Set before saving, since save writes every setting's current value.
                onChange(it)
                vm.save()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}
