package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.Serializable

/**
 * Corps d'une requête de validation (tick) : jour et fuseau horaire.
 */
@Serializable
data class TickRequestDto(
    val day: String,
    val tz: String,
)
