package fr.sytavio.lifetrack.data.targets

/**
 * The five nutrition targets LifeTrack tracks, each with its unit.
 */
enum class NutritionTarget(val unit: TargetUnit) {
    /**
     * Declaration order sets the iteration order of manualTargets.
     */
    CALORIES(TargetUnit.KCAL),
    FAT(TargetUnit.GRAMS),
    PROTEIN(TargetUnit.GRAMS),
    CARBS(TargetUnit.GRAMS),
    FIBER(TargetUnit.GRAMS),
}
