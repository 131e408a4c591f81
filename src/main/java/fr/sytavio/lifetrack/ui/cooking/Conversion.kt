/*
 * Holds two doubles, weighed and sheet, as one immutable value.
 */
package fr.sytavio.lifetrack.ui.cooking

/**
 * Being a data class, equality and copy cover both fields.
 */
internal data class Conversion(
    val weighed: Double,
    val sheet: Double,
)
