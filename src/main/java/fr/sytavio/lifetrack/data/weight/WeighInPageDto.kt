package fr.sytavio.lifetrack.data.weight

import kotlinx.serialization.Serializable

/**
 * One page of weigh-ins; the default lets a response without items decode as an empty page.
 */
@Serializable
data class WeighInPageDto(
    val items: List<WeighInDto> = emptyList(),
)
