/*
 * Immutable equipment description; every field defaults to null, false or an empty list, so a bare
 * LiveEquipment() carries no details at all.
 */
package fr.sytavio.lifetrack.data.training

data class LiveEquipment(
    val kind: EquipmentKind? = null,
    val label: String? = null,
    val loadUnit: String? = null,
    val carriesLoad: Boolean = false,
    val availableLoadsKg: List<Double> = emptyList(),
    val levels: List<String> = emptyList(),
    val carriesSpeed: Boolean = false,
    val availableSpeedsKmh: List<Double> = emptyList(),
    val speedUnit: String? = null,
)
