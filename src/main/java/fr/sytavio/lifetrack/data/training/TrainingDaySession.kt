/*
 * Describes one session within a training day; TrainingDay.grouped attaches exercises to it by
 * matching their sessionId.
 */
package fr.sytavio.lifetrack.data.training

data class TrainingDaySession(
    val sessionId: Long,
    val name: String,
    val kind: SessionKind? = null,
    val programRef: String? = null,
    val focus: String? = null,
    val warmup: String? = null,
    val note: String? = null,
    val plannedCount: Int = 0,
    val doneCount: Int = 0,
)
