package fr.sytavio.lifetrack.ui.main

import androidx.annotation.StringRes

/**
 * A short message carried as a string resource and an optional format
 * argument rather than a composed String.
 */
data class TransientMessage(
    val id: Long,
    @StringRes val textRes: Int,
    val formatArg: String? = null,
)
