package com.sollalin.qlc_controller

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A command as typed, and when it ran in epoch milliseconds. */
data class CommandEntry(val command: String, val timestamp: Long)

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
