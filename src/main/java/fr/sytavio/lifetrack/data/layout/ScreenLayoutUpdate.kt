package fr.sytavio.lifetrack.data.layout

import kotlinx.serialization.Serializable

/** Payload de mise à jour de la disposition des écrans. */
@Serializable
data class ScreenLayoutUpdate(
    val order: List<String>,
    val removed: List<String>,
)
