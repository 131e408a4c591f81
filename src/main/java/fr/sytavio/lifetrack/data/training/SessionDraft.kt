package fr.sytavio.lifetrack.data.training

/**
 * Draft of a session: its name, optional notes and its lines.
 */
data class SessionDraft(
    val name: String,
    val notes: String?,
    val lines: List<SessionLineDraft>,
)
