/*
 * Generic serializable list wrapper; a missing items field decodes as an empty list.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.Serializable

@Serializable
internal data class PageDto<T>(
    val items: List<T> = emptyList(),
)
