/*
 * Maps a list index to its item's key through the supplied function.
 */
package com.sollalin.qlc_controller

class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
