package fr.sytavio.lifetrack.update

/** Where releases are read from. */
data class UpdateServer(val baseUrl: String, val allowCleartext: Boolean = false)
