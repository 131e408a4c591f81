/*
 * Holds one float value with its integer index; data-class equality compares both fields.
 */
package fr.sytavio.lifetrack.ui.health

data class HealthPoint(
    val index: Int,
    val value: Float,
)
