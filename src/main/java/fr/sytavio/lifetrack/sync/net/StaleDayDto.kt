/*
 * Serializable holder for one optional day string; localDays skips it when null or unparsable.
 */
package fr.sytavio.lifetrack.sync.net

import kotlinx.serialization.Serializable

@Serializable
public data class StaleDayDto(val day: String? = null)
