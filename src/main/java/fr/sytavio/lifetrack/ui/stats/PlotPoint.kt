package fr.sytavio.lifetrack.ui.stats

import java.time.LocalDate

/**
 * One plotted point: its [index], its [value], and the day [date] it plots.
 */
data class PlotPoint(
    val index: Int,
    val value: Double,
    val date: LocalDate,
)
