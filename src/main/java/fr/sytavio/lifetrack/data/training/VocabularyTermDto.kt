package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Forme sérialisée d'un [VocabularyTerm], avec des défauts pour tolérer les champs absents.
 * [toTerm] la convertit vers le modèle.
 */
@Serializable
data class VocabularyTermDto(
    val value: String = "",
    val label: String = "",
    @SerialName("load_unit") val loadUnit: String? = null,
    val measure: String? = null,
    @SerialName("measure_label") val measureLabel: String? = null,
    val satisfies: List<String> = emptyList(),
    @SerialName("satisfies_note") val satisfiesNote: String? = null,
) {
    /** Projette vers le modèle, normalisé (`trim`, chaînes vides écartées). */
    fun toTerm() = VocabularyTerm(
        value = value.trim(),
        label = label.trim(),
        loadUnit = loadUnit?.trim()?.takeIf { it.isNotEmpty() },
        measure = EquipmentMeasure.of(measure),
        measureLabel = measureLabel?.trim()?.takeIf { it.isNotEmpty() },
        satisfies = satisfies.map { it.trim() }.filter { it.isNotEmpty() },
        satisfiesNote = satisfiesNote?.trim()?.takeIf { it.isNotEmpty() },
    )
}
