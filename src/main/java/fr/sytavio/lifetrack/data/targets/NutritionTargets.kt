package fr.sytavio.lifetrack.data.targets

/** Map target → value. Missing targets read as an empty [TargetValue]. */
data class NutritionTargets(
    val values: Map<NutritionTarget, TargetValue> = emptyMap(),
) {
    /**
     * Never null. An absent target reads as a fresh TargetValue(), so callers need no null checks.
     */
    operator fun get(target: NutritionTarget): TargetValue = values[target] ?: TargetValue()

    /** Targets currently set as manual overrides. */
    val manualTargets: Set<NutritionTarget>
        get() = NutritionTarget.entries.filterTo(mutableSetOf()) { get(it).manual }

    /** True when no target carries a manual override. */
    val isFullyAutomatic: Boolean
        get() = manualTargets.isEmpty()
}
