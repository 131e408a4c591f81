package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.Serializable

/** An item the matching run skipped, with the reason. */
@Serializable
data class MatchingSkipDto(
    val message: String? = null,
)
