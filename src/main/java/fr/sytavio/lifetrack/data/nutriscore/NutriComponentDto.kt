package fr.sytavio.lifetrack.data.nutriscore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Un composant du décompte NutriScore, déjà libellé en français (`label_fr`).
 *
 * Toutes les propriétés ont une valeur par défaut, utilisée quand le champ est absent.
 */
@Serializable
data class NutriComponentDto(
    val key: String = "",
    @SerialName("label_fr") val labelFr: String = "",
    val value: Double? = null,
    val unit: String = "",
    val points: Int = 0,
    @SerialName("points_max") val pointsMax: Int = 0,
    val direction: String = "negative",
) {
    /** `null` si l'entrée est inutilisable pour l'affichage (libellé vide). */
    fun toComponent(): NutriComponent? {
        // Trimming before the emptiness check means a whitespace-only label also counts as empty.
        val label = labelFr.trim()
        if (label.isEmpty()) return null
        // Key and direction are trimmed and lowercased, so matching on them ignores source case
        // and spacing; value passes through unchanged, null included.
        return NutriComponent(
            key = key.trim().lowercase(),
            labelFr = label,
            value = value,
            unit = unit.trim(),
            points = points,
            pointsMax = pointsMax,
            direction = direction.trim().lowercase(),
        )
    }
}
