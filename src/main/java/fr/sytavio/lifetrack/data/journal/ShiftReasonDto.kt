/*
 * Serializable kind, kcal and label triple; all fields default, so input may omit any.
 */
package fr.sytavio.lifetrack.data.journal

import kotlinx.serialization.Serializable

@Serializable
data class ShiftReasonDto(val kind: String = "", val kcal: Double = 0.0, val label: String = "")
