/*
 * Turns a typed channel command into a change of one channel in QLC+ and keeps a history of the
 * commands run. Send checks the text first. A valid command goes in at index 0 of the history and
 * clears the field. A coroutine then asks QLC+ for that channel's value and passes the first
 * getChannelsValues reply to an add or subtract collector, chosen by the sign. The history list is
 * shared with the remembered row renderer, whose tap callback copies a command back into the
 * field, and its size drives the scroll to the top.
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

/** A command as typed, and when it ran in epoch milliseconds. */
data class CommandEntry(val command: String, val timestamp: Long)

/**
 * One history row: the whole padded row is clickable and hands the entry back, with the command at
 * the left and the caller's formatted time pushed to the right by SpaceBetween.
 */
@Composable
fun CommandHistoryEntryContent(cmd: CommandEntry, formattedTimestamp: String, onClick: (CommandEntry) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable { onClick(cmd) }.padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(cmd.command)
        Text(formattedTimestamp)
    }
}

/**
 * A command `<channel> + <amount>` or `<channel> - <amount>` changes a channel of the default
 * universe by that amount; each one run goes to the top of the history.
 */
@Composable
fun CommandsScreen(vm: ControlViewModel) {
    var input by remember { mutableStateOf("") }
    // Held with remember, so the history lasts only while this screen stays composed; MainActivity
    // composes one screen at a time, so switching tabs drops it.
    val history = remember { mutableStateListOf<CommandEntry>() }
    val listState = rememberLazyListState()
    // Coroutines launched here are cancelled when the screen leaves composition, which also ends a
    // wait for a reply still pending.
    val scope = rememberCoroutineScope()
    // Built once; the formatter gives 24-hour time with seconds, such as 14:03:27.
    val item = remember {
        CommandHistoryItem(history, SimpleDateFormat("HH:mm:ss", Locale.getDefault())) { input = it.command }
    }

    // Keyed on the size, so it reruns after each insertion at index 0 and brings the newest entry
    // into view.
    LaunchedEffect(history.size) {
        scrollToTop(listState)
    }

    Column(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                modifier = Modifier.weight(1f),
                label = { Text("Command, e.g. 5 + 20") },
                singleLine = true
            )
            // The whole text must match: a 1-4 digit channel, a sign and a 1-4 digit amount, with
            // spaces allowed around each, so "20-30" gives the groups 20, - and 30. A failed match
            // falls back to channel 0, which also fails the 1..512 check. The amount is not
            // range-checked here, so "20 + 200" passes and enters the history. onSubscription
            // sends the request only once the collector listens, so the reply can't slip past it.
            // Page channel - 1 of size 1 asks for exactly that channel of the default universe.
            Button(onClick = {
                val command = Regex("""\s*(\d{1,4})\s*([+-])\s*(\d{1,4})\s*""").matchEntire(input)?.groupValues
                val channel = command?.get(1)?.toInt() ?: 0
                if (command == null || channel !in 1..512) {
                    vm.showMessage("Info", "A command reads <channel> + <amount> or <channel> - <amount>, with a channel from 1 to 512.")
                    // Leaves only the click lambda; the text stays in the field for correcting,
                    // and nothing enters the history.
                    return@Button
                }
                val amount = command[3].toInt()
                history.add(0, CommandEntry(input, System.currentTimeMillis()))
                input = ""
                scope.launch {
                    // Asks QLC+ for the channel's value and hands the first reply to the collector.
                    vm.wsIncoming.onSubscription { vm.rUni(vm.defaultUniverse.intValue, channel - 1, 1) }
                        .filter { it?.startsWith("QLC+API|getChannelsValues") == true }
                        .take(1)
                        .collect(
                            if (command[2] == "+") AddValueCollector(amount, vm, channel)
                            else SubtractValueCollector(amount, vm, channel)
                        )
                }
            }) { Text("Send") }
        }
        LazyColumn(state = listState) {
            // Index 0 is the newest entry; the remembered item draws each row from the history
            // list by its index.
            items(history.size) { item(this, it) }
        }
    }
}
