package fr.sytavio.lifetrack.data.training

/** The minimal session offered when a full one does not fit: its rule and the live mode it starts. */
data class MinimalSession(
    val available: Boolean,
    val rule: String,
    val source: String,
    val mode: LiveSessionMode,
    val modeLabel: String,
)
