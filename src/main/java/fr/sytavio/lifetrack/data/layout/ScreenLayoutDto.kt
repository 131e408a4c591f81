package fr.sytavio.lifetrack.data.layout

import kotlinx.serialization.Serializable

/**
 * Missing fields decode as empty lists, so partial JSON still converts.
 */
@Serializable
data class ScreenLayoutDto(
    val order: List<String> = emptyList(),
    val removed: List<String> = emptyList(),
) {
    /** Convertit en modèle domaine en dédoublonnant les deux listes. */
    fun toLayout() = ScreenLayout(order = order.distinct(), removed = removed.distinct())
}
