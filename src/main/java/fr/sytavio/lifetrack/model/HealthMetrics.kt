/*
 * Declares unit label strings that are private to this file.
 */
package fr.sytavio.lifetrack.model

private const val UNIT_KG = "kg"
private const val UNIT_PERCENT = "%"
private const val UNIT_MINUTES = "min"
private const val UNIT_BPM = "bpm"
