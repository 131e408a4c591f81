package fr.sytavio.lifetrack.data.training

/** A planned/saved session you can start. */
data class LiveStartable(
    val sessionId: Long,
    val name: String,
    val itemCount: Int? = null,
    val plannedToday: Boolean = false,
)
