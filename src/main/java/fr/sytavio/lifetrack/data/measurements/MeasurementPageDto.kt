/*
 * Deserializes a page of measurement records; a missing items key yields an empty list.
 */
package fr.sytavio.lifetrack.data.measurements

import kotlinx.serialization.Serializable

@Serializable
data class MeasurementPageDto(
    val items: List<MeasurementDto> = emptyList(),
)
