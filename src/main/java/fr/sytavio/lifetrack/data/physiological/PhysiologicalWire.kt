/*
 * Turns optional ISO date strings into LocalDate values, failing soft.
 */
package fr.sytavio.lifetrack.data.physiological

import java.time.LocalDate

/**
 * A null or malformed string yields null instead of throwing.
 */
internal fun parseDate(value: String?): LocalDate? = value?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
