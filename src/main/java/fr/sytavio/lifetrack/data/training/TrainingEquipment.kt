package fr.sytavio.lifetrack.data.training

/**
 * A piece of training equipment. [loads] holds what was declared for it; the `available*`
 * lists hold the resolved values.
 */
data class TrainingEquipment(
    val id: Long,
    val kind: EquipmentKind,
    val name: String,
    val loads: EquipmentLoads,
    val notes: String?,
    val archived: Boolean,
    /** Resolved weights in kg; empty when there are none. */
    val availableLoadsKg: List<Double> = emptyList(),
    /** Resolved levels; empty when there are none. */
    val availableLevels: List<String> = emptyList(),
    /** The unit the loads are reported in. */
    val loadUnit: String = "",
    /**
     * How this entry's performance is measured; null when not given, in which case
     * [effectiveMeasure] falls back to [EquipmentKind.measure].
     */
    val measure: EquipmentMeasure? = null,
    /** Label for the measure; empty when not given. */
    val measureLabel: String = "",
    /** Resolved speeds in km/h; empty when there are none. */
    val availableSpeedsKmh: List<Double> = emptyList(),
    /** The equipment's own speed unit; null when not given. */
    val speedUnit: String? = null,
) {
    /**
     * True when any resolved list has entries. Only the `available*` lists count, so loads
     * declared in [loads] but not resolved still read as none.
     */
    val hasLoads: Boolean get() = availableLoadsKg.isNotEmpty()
        || availableLevels.isNotEmpty()
        || availableSpeedsKmh.isNotEmpty()

    /** [measure] when one was given, else [kind]'s default. */
    val effectiveMeasure: EquipmentMeasure get() = measure ?: kind.measure
}
