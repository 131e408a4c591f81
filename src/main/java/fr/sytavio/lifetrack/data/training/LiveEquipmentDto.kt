package fr.sytavio.lifetrack.data.training

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One equipment snapshot as received on the wire.
 *
 *   - every scalar field is optional and defaults to null / false;
 *   - `kind` is kept as the raw string here and mapped to [EquipmentKind] in [toEquipment];
 *   - collections are non-null (default to empty) so call sites can iterate without `?:`;
 *   - `load_unit` / `speed_unit` are the raw unit strings; values are passed on without conversion.
 */
@Serializable
data class LiveEquipmentDto(
    val kind: String? = null,
    val label: String? = null,
    @SerialName("load_unit") val loadUnit: String? = null,
    @SerialName("carries_load") val carriesLoad: Boolean = false,
    @SerialName("available_loads_kg") val availableLoadsKg: List<Double> = emptyList(),
    val levels: List<String> = emptyList(),
    @SerialName("carries_speed") val carriesSpeed: Boolean = false,
    @SerialName("available_speeds_kmh") val availableSpeedsKmh: List<Double> = emptyList(),
    @SerialName("speed_unit") val speedUnit: String? = null,
) {
    /**
     * Maps the wire snapshot to the [LiveEquipment] model: maps the raw `kind` string, keeps only
     * positive load and speed values (distinct, sorted), cleans the label, unit labels and level
     * names, and drops levels that clean to null. Values are not converted between units.
     */
    fun toEquipment(): LiveEquipment =
        LiveEquipment(
            kind = EquipmentKind.of(kind),
            label = label.clean(),
            loadUnit = loadUnit.clean(),
            carriesLoad = carriesLoad,
            availableLoadsKg = availableLoadsKg.filter { it > 0 }.distinct().sorted(),
            levels = levels.mapNotNull { it.clean() },
            carriesSpeed = carriesSpeed,
            availableSpeedsKmh = availableSpeedsKmh.filter { it > 0 }.distinct().sorted(),
            speedUnit = speedUnit.clean(),
        )
}
