package fr.sytavio.lifetrack.ui.training

/**
 * Everything the guidance layer knows about the exercise currently in focus: the pictogram,
 * muscle tags, and — only when available — the execution section.
 *
 * [inCatalog] tells whether the exercise has a bundled catalogue match.
 */
data class ExerciseGuidanceContent(
    val picto: String?,
    val muscles: List<String> = emptyList(),
    val executionSteps: List<String> = emptyList(),
    val commonMistake: String? = null,
    val youtubeQuery: String? = null,
    val inCatalog: Boolean = false,
    /** The equipment lookup outcome; starts as [GuidanceEquipment.NotAsked]. */
    val equipment: GuidanceEquipment = GuidanceEquipment.NotAsked,
) {
    /** True when at least one section beyond muscle tags exists to render. */
    val hasGuidance: Boolean
        get() = executionSteps.isNotEmpty() || commonMistake != null || youtubeQuery != null

    /** True when there is neither guidance nor muscle tags to render. */
    val isSilent: Boolean
        get() = !hasGuidance && muscles.isEmpty()
}
