package fr.sytavio.lifetrack.data.stats

/** A numeric value with a display label. */
data class LabelledValue(val label: String, val value: Double)
