/*
 * Holds calorie budget figures decoded by kotlinx.serialization; every field has a default, so
 * missing JSON keys become null, or false for floorApplied.
 */
package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BudgetDto(
    val kcal: Double? = null,
    @SerialName("deficit_target_kcal") val deficitTargetKcal: Double? = null,
    @SerialName("floor_applied") val floorApplied: Boolean = false,
    @SerialName("tdee_kcal") val tdeeKcal: Double? = null,
    @SerialName("tdee_method") val tdeeMethod: String? = null,
)
