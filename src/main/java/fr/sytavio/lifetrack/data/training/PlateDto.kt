/*
 * Serializable plate entry that converts into a PlateSpec with at least one pair.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.Serializable

@Serializable
data class PlateDto(val kg: Double = 0.0, val pairs: Int = 1) {
    /**
     * Zero or negative pair counts become 1, so pairs = 0 yields PlateSpec(kg, 1).
     */
    fun toPlate(): PlateSpec = PlateSpec(kg, pairs.coerceAtLeast(1))
}
