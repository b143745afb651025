/*
 * Renders one row of the command history list. It picks the entry at the given index, formats its
 * timestamp with the shared date format, and shows the entry content inside an animated container.
 * A click hands the entry to the supplied callback.
 */
package com.sollalin.qlc_controller

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Item content for a lazy list, invoked once per index with its LazyItemScope, as
 * `items(n) { item(this, it) }`.
 */
class CommandHistoryItem(
    private val items: List<CommandEntry>,
    private val dateFormat: SimpleDateFormat,
    private val onCmdClick: (CommandEntry) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, because list indexing throws for any index outside 0
        // until items.size.
        val cmd = items[index]
        // Only re-format when the entry's timestamp changes
        val formattedTimestamp = remember(cmd.timestamp) {
            dateFormat.format(Date(cmd.timestamp))
        }

        // Enter expands the row and fades it in; exit shrinks it and fades it out. Each of these
        // transitions takes 300 ms.
        AnimatedVisibility(
            visible = true,
            enter = expandVertically(animationSpec = tween(300)) + fadeIn(animationSpec = tween(300)),
            exit = shrinkVertically(animationSpec = tween(300)) + fadeOut(animationSpec = tween(300))
        ) {

            CommandHistoryEntryContent(
                cmd = cmd,
                formattedTimestamp = formattedTimestamp,
                onClick = onCmdClick
            )

        }
    }
}
