package com.sollalin.qlc_controller

object NullItemKey : (Any?) -> Nothing? {
    /**
     * Always null, so lazy layouts fall back to their default key.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
