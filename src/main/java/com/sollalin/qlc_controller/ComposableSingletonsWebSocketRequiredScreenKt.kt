/*
 * Keeps two composable lambdas as object fields, built once, that fill a RowScope content slot
 * with a label and, in the second, a trailing arrow icon.
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Button contents shared by [WebSocketRequiredScreen].
 */
object ComposableSingletonsWebSocketRequiredScreenKt {
    /**
     * Fills the slot with the label text alone.
     */
    internal val tryConnectionButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Try Connection")
    }
    /**
     * A 5 dp spacer separates label and chevron; the icon has a null content description, so it is
     * treated as decorative and only the label is announced.
     */
    internal val goButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = "Go")
        Spacer(Modifier.width(5.dp))
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = null
        )
    }
}
