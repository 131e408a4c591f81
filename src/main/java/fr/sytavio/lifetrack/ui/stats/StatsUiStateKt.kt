package fr.sytavio.lifetrack.ui.stats

import fr.sytavio.lifetrack.data.stats.StatsRange
import fr.sytavio.lifetrack.data.stats.TimeSeries

import java.time.temporal.ChronoUnit

/** Points avec valeur, indexés par jour depuis le début de [range] ; ceux d'avant sont ignorés. */
fun plotPoints(series: TimeSeries, range: StatsRange): List<PlotPoint> =
    series.points.mapNotNull { p ->
        p.value?.let { v ->
            val index = ChronoUnit.DAYS.between(range.from, p.date).toInt()
            // Days before range.from give a negative index and are dropped; two days after it
            // gives index 2.
            if (index >= 0) PlotPoint(index, v.toDouble(), p.date) else null
        }
    }

/**
 * Both ends count, so a one-day range gives 1.
 */
fun dayCount(range: StatsRange): Int =
    (ChronoUnit.DAYS.between(range.from, range.to).toInt() + 1).coerceAtLeast(1)
