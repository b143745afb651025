/*
 * Jumps a lazy list to its first item at once, with no scroll animation.
 */
package com.sollalin.qlc_controller

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToTop(listState: LazyListState) {
    listState.scrollToItem(0)
}
