/*
 * Maps a list index to its item's content type through the supplied function.
 */
package com.sollalin.qlc_controller

class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
