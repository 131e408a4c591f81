/*
 * Request body for kotlinx.serialization that maps the snake_case weighed_cooked and dry_run keys
 * to camelCase properties, with from and to defaulting to null.
 */
package fr.sytavio.lifetrack.data.catchup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CatchupRequestDto(
    @SerialName("weighed_cooked") val weighedCooked: Boolean,
    @SerialName("dry_run") val dryRun: Boolean = false,
    val from: String? = null,
    val to: String? = null,
)
