/*
 * Decodes one BMR method entry from snake_case JSON keys and turns it into a BmrMethodOption.
 * Every field has a default, so a missing key becomes null, an empty string or false rather than a
 * decode failure.
 */
package fr.sytavio.lifetrack.data.targets

import fr.sytavio.lifetrack.data.profile.BmrMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BmrMethodDto(
    val method: String? = null,
    val name: String = "",
    @SerialName("bmr_kcal") val bmrKcal: Double? = null,
    @SerialName("tdee_kcal") val tdeeKcal: Double? = null,
    val available: Boolean = false,
    @SerialName("unavailable_reason") val unavailableReason: String? = null,
    val label: String = "",
    val selected: Boolean = false,
    val used: Boolean = false,
    @SerialName("weight_kg") val weightKg: Double? = null,
    @SerialName("adjusted_weight_kg") val adjustedWeightKg: Double? = null,
    @SerialName("body_fat_pct") val bodyFatPct: Double? = null,
    @SerialName("lean_mass_kg") val leanMassKg: Double? = null,
) {
    fun toOption(): BmrMethodOption? {
        // When fromWire gives null for the method string, the whole entry is dropped and the
        // caller gets null instead of an option with no source.
        val source = BmrMethod.fromWire(method) ?: return null
        // A blank unavailable reason becomes null, while a blank name or label stays an empty
        // string; numbers and flags pass through unchanged.
        return BmrMethodOption(
            source,
            name = name.trim(),
            bmrKcal = bmrKcal,
            tdeeKcal = tdeeKcal,
            available = available,
            unavailableReason = unavailableReason?.trim()?.takeIf { it.isNotEmpty() },
            label = label.trim(),
            selected = selected,
            used = used,
            weightKg = weightKg,
            adjustedWeightKg = adjustedWeightKg,
            bodyFatPct = bodyFatPct,
            leanMassKg = leanMassKg,
        )
    }
}
