package fr.sytavio.lifetrack.data.calorierange

import fr.sytavio.lifetrack.data.DataResult

/**
 * Each setter returns the whole updated settings, aperçu included, so callers can replace their
 * copy rather than merge a single field into it.
 */
interface CalorieRangeSettingsRepository {
    /** Charge les réglages de plage calorique, aperçu inclus. */
    suspend fun settings(): DataResult<CalorieRangeSettings>

    /** Réécrit la precision_pct et renvoie les réglages mis à jour. */
    suspend fun setPrecisionPct(value: Double): DataResult<CalorieRangeSettings>

    /** Interrupteur « suivre mon activité » ; renvoie les réglages mis à jour. */
    suspend fun setFollowsActivity(value: Boolean): DataResult<CalorieRangeSettings>

    /**
     * Configure le cheat-day ([mode] et, optionnellement, [kcal]) et renvoie
     * les réglages mis à jour.
     */
    suspend fun setCheatDay(
        mode: CheatDayMode,
        kcal: Int? = null,
    ): DataResult<CalorieRangeSettings>
}
