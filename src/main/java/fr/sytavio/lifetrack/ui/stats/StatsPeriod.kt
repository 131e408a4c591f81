package fr.sytavio.lifetrack.ui.stats

import androidx.annotation.StringRes
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.stats.StatsRange
import java.time.LocalDate

/**
 * The stats period selector: fixed rolling windows of 7/30/90 days
 * (via [StatsRange.lastDays]). [days] is the window length; [labelRes] the
 * short label, [longLabelRes] the long label.
 */
enum class StatsPeriod(
    val days: Long,
    @StringRes val labelRes: Int,
    @StringRes val longLabelRes: Int,
) {
    /**
     * Entries run shortest window first; range passes days to StatsRange.lastDays, so QUARTER
     * requests 90 days.
     */
    WEEK(7L, R.string.stats_period_7, R.string.stats_period_7_long),
    MONTH(30L, R.string.stats_period_30, R.string.stats_period_30_long),
    QUARTER(90L, R.string.stats_period_90, R.string.stats_period_90_long),
    /**
     * Kotlin needs this semicolon to end the constants before the range function is declared.
     */
    ;

    /** The range of the last [days] days relative to [today]. */
    fun range(today: LocalDate = LocalDate.now()): StatsRange = StatsRange.lastDays(days, today)
}
