package fr.sytavio.lifetrack.data.activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Repère énergétique de comparaison servi par le backend. Tous les champs
 * sont nullable : un champ absent du JSON vaut null.
 */
@Serializable
data class EnergyReferenceDto(
    val kcal: Double? = null,
    val basis: String? = null,
    @SerialName("basis_label") val basisLabel: String? = null,
    val source: String? = null,
    @SerialName("implied_body_mass_kg") val impliedBodyMassKg: Double? = null,
    @SerialName("profile_weight_kg") val profileWeightKg: Double? = null,
) {
    // Les textes vides ou composés d'espaces deviennent null.
    fun toDomain(): EnergyReference = EnergyReference(
        kcal = kcal,
        basis = basis?.trim()?.takeIf { it.isNotEmpty() },
        basisLabel = basisLabel?.trim()?.takeIf { it.isNotEmpty() },
        source = source?.trim()?.takeIf { it.isNotEmpty() },
        impliedBodyMassKg = impliedBodyMassKg,
        profileWeightKg = profileWeightKg,
    )
}
