/*
 * Turns a serialized equipment record into the domain TrainingEquipment. The JSON snake_case keys
 * map to these properties through SerialName, and toEquipment then normalizes the text and list
 * fields.
 */
package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload that omits a key still decodes rather than failing.
 */
@Serializable
internal data class EquipmentDto(
    val id: Long = 0,
    val kind: String = "",
    val name: String = "",
    val loads: EquipmentLoadsDto = EquipmentLoadsDto(),
    val notes: String? = null,
    @SerialName("is_archived") val archived: Boolean = false,
    @SerialName("available_loads_kg") val availableLoadsKg: List<Double> = emptyList(),
    @SerialName("available_levels") val availableLevels: List<String> = emptyList(),
    @SerialName("load_unit") val loadUnit: String = "",
    val measure: String? = null,
    @SerialName("measure_label") val measureLabel: String = "",
    @SerialName("available_speeds_kmh") val availableSpeedsKmh: List<Double> = emptyList(),
    @SerialName("speed_unit") val speedUnit: String? = null,
) {
    /** Renvoie null si le type d'équipement est inconnu. */
    fun toEquipment(): TrainingEquipment? {
        // If the kind string matches no EquipmentKind, the whole record is dropped, since the
        // caller gets null.
        val equipmentKind = EquipmentKind.of(kind) ?: return null
        // Blank notes or speedUnit become null. Speeds are kept only when positive, then
        // deduplicated and sorted, so [10.0, 0.0, 8.0, 10.0] becomes [8.0, 10.0]. Load and level
        // lists pass through unchanged.
        return TrainingEquipment(
            id = id,
            kind = equipmentKind,
            name = name.trim(),
            loads = loads.toLoads(),
            notes = notes?.trim()?.takeIf { it.isNotEmpty() },
            archived = archived,
            availableLoadsKg = availableLoadsKg,
            availableLevels = availableLevels,
            loadUnit = loadUnit.trim(),
            measure = EquipmentMeasure.of(measure),
            measureLabel = measureLabel.trim(),
            availableSpeedsKmh = availableSpeedsKmh.filter { it > 0 }.distinct().sorted(),
            speedUnit = speedUnit?.trim()?.takeIf { it.isNotEmpty() },
        )
    }
}
