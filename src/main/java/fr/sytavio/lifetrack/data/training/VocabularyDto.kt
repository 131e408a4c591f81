/*
 * Declares the decoded form of the training vocabulary and converts it into the domain
 * TrainingVocabulary. Every property has a default, so input missing any key still decodes, to an
 * empty string or list, and snake_case keys are bound through SerialName.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire shape of the training vocabulary; `toVocabulary()` maps it to the domain model. */

@Serializable
internal data class VocabularyDto(
    @SerialName("schema_version") val schemaVersion: String = "",
    val equipment: List<VocabularyTermDto> = emptyList(),
    @SerialName("progression_axis") val progressionAxis: List<VocabularyTermDto> = emptyList(),
    @SerialName("after_scale") val afterScale: List<VocabularyTermDto> = emptyList(),
    @SerialName("rep_unit") val repUnit: List<VocabularyTermDto> = emptyList(),
    @SerialName("session_kind") val sessionKind: List<VocabularyTermDto> = emptyList(),
    val pictos: List<String> = emptyList(),
    val weekdays: List<String> = emptyList(),
) {
    /**
     * Each of the five term lists is mapped element by element through toTerm, keeping order and
     * length. Empty input lists stay empty, and the version string, pictos and weekdays are passed
     * through as they are.
     */
    fun toVocabulary() =
        TrainingVocabulary(
            schemaVersion = schemaVersion,
            equipment = equipment.map(VocabularyTermDto::toTerm),
            progressionAxis = progressionAxis.map(VocabularyTermDto::toTerm),
            afterScale = afterScale.map(VocabularyTermDto::toTerm),
            repUnit = repUnit.map(VocabularyTermDto::toTerm),
            sessionKind = sessionKind.map(VocabularyTermDto::toTerm),
            pictos = pictos,
            weekdays = weekdays,
        )
}
