/*
 * Key function that returns null for every item, whatever it is given.
 */
package com.sollalin.qlc_controller

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
