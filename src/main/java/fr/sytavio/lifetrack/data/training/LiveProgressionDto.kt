/*
 * Decodes a progression from snake_case JSON with kotlinx.serialization, then maps it to a
 * LiveProgression; each field has a default, so a missing key still decodes.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LiveProgressionDto(
    val axis: String? = null,
    @SerialName("axis_label") val axisLabel: String? = null,
    val scale: List<String> = emptyList(),
    @SerialName("after_scale") val afterScale: String? = null,
    val note: String? = null,
) {
    /**
     * Axis lookup trims and lowercases, so " Charge " gives LOAD and an unknown value gives null;
     * scale entries whose clean() result is null are dropped.
     */
    fun toProgression(): LiveProgression = LiveProgression(
        axis = LiveProgressionAxis.of(axis),
        axisLabel = axisLabel.clean(),
        scale = scale.mapNotNull { it.clean() },
        afterScale = afterScale.clean(),
        note = note.clean(),
    )
}
