package fr.sytavio.lifetrack.data.training

/** Separator joining a session's parts into its name. */
private const val SESSION_SEPARATOR = " + "

/**
 * Blank is absence: trim and drop an empty string.
 */
internal fun String?.clean(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
