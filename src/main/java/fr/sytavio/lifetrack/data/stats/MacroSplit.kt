package fr.sytavio.lifetrack.data.stats

/** Macro split as percentages; each share is null when unknown. */
data class MacroSplit(
    val proteinPct: Double? = null,
    val carbsPct: Double? = null,
    val fatPct: Double? = null,
)
