package fr.sytavio.lifetrack.ui.health

import fr.sytavio.lifetrack.sync.HealthDataType
import fr.sytavio.lifetrack.sync.health.DailyHealthSummary
import java.time.LocalDate

/** Instantané affiché : état + la dernière donnée connue (peut être périmée). */
data class HealthPanelUi(
    val days: List<DailyHealthSummary> = emptyList(),
    val sleep: HealthTypeStatus = HealthTypeStatus(HealthDataType.SLEEP, false, false, false),
    val heartRate: HealthTypeStatus = HealthTypeStatus(HealthDataType.HEART_RATE, false, false, false),
) {
    /** Dernière nuit connue (date ≤ aujourd'hui, dans les [SLEEP_LOOKBACK] derniers jours), ou null. */
    fun lastNight(today: LocalDate): DailyHealthSummary? = days
        .filter { it.hasSleep }
        .lastOrNull { val date = it.date; date != null && !date.isAfter(today) && date.isAfter(today.minusDays(SLEEP_LOOKBACK)) }

    /** Dernier échantillon de FC connu, ou null. */
    fun latestHeartRate(today: LocalDate): DailyHealthSummary? = days
        .filter { it.hasHeartRate }
        .lastOrNull { val date = it.date; date != null && !date.isAfter(today) && date.isAfter(today.minusDays(HEART_RATE_LOOKBACK)) }

    /** Vrai si [lastNight] ne date pas d'aujourd'hui (donnée périmée à afficher telle quelle). */
    fun isStaleNight(today: LocalDate): Boolean {
        // With no night in the window nothing is shown, so it is never reported as stale.
        val night = lastNight(today) ?: return false
        // With SLEEP_LOOKBACK at 2, this is true only for a night dated yesterday.
        return night.date != today
    }

    /** Nuits/échantillons dans la période demandée (bornes incluses). */
    fun between(from: LocalDate, to: LocalDate): List<DailyHealthSummary> =
        days.filter { val date = it.date; date != null && !date.isBefore(from) && !date.isAfter(to) }

    companion object {
        /**
         * The lower bound is exclusive: with 2 and today the 10th, only dates on the 9th or 10th
         * qualify.
         */
        const val SLEEP_LOOKBACK = 2L
        const val HEART_RATE_LOOKBACK = 2L
    }
}
