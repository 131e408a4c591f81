package fr.sytavio.lifetrack.data.recipes

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * [RecipeFvlDto] — projection du bloc `fvl` renvoyé par le backend (snake_case sur le fil,
 * d'où les `@SerialName` explicites).
 *
 * Tous les champs backend sont **nullables ou défaultés** pour rester tolérants si l'API en
 * ajoute ou en retire.
 *
 * Converti en [RecipeFvl] via [toFvl].
 */
@Serializable
data class RecipeFvlDto(
    val percent: Double? = null,
    val source: String = "unknown",
    @SerialName("derived_percent") val derivedPercent: Double? = null,
    @SerialName("declared_percent") val declaredPercent: Double? = null,
    @SerialName("fvl_weight_g") val fvlWeightG: Double? = null,
    @SerialName("basis_weight_g") val basisWeightG: Double? = null,
    val basis: String? = null,
    val label: String? = null,
    @SerialName("basis_note") val basisNote: String? = null,
    @SerialName("unclassified_weight_g") val unclassifiedWeightG: Double? = null,
    @SerialName("coverage_note") val coverageNote: String? = null,
    val notice: String? = null,
) {
    /**
     * Numeric fields pass through unchanged, with no range check, and a missing value stays null.
     * Text fields are trimmed and a blank one becomes null (" x " gives "x", "  " gives null), so
     * a caller only has to test for null. Source is never null and never blank: an omitted or
     * blank value becomes "unknown".
     */
    fun toFvl(): RecipeFvl = RecipeFvl(
        percent = percent,
        // Une source vide ou blanche retombe sur "unknown".
        source = source.trim().ifBlank { "unknown" },
        derivedPercent = derivedPercent,
        declaredPercent = declaredPercent,
        fvlWeightG = fvlWeightG,
        basisWeightG = basisWeightG,
        basis = basis?.trim()?.takeIf { it.isNotBlank() },
        label = label?.trim()?.takeIf { it.isNotBlank() },
        basisNote = basisNote?.trim()?.takeIf { it.isNotBlank() },
        unclassifiedWeightG = unclassifiedWeightG,
        coverageNote = coverageNote?.trim()?.takeIf { it.isNotBlank() },
        notice = notice?.trim()?.takeIf { it.isNotBlank() },
    )
}
