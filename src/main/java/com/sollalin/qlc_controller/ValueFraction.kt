/*
 * Scales a 0–255 value to a fraction; for example, 128 gives about 0.502.
 */
package com.sollalin.qlc_controller

class ValueFraction(
    private val value: Int
) : () -> Float {
    override fun invoke(): Float {
        return value / 255f
    }
}
