package fr.sytavio.lifetrack.data.training

/**
 * A small standard progression.
 * Every field is null/empty when the prescription carried no progression at all.
 */
data class LiveProgression(
    val axis: LiveProgressionAxis? = null,
    val axisLabel: String? = null,
    val scale: List<String> = emptyList(),
    val afterScale: String? = null,
    val note: String? = null,
)
