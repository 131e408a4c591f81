package fr.sytavio.lifetrack.sync.health

import java.time.Duration

/**
 * Énergie active d'une session, soit mesurée, soit dérivée de `total − BMR×durée`.
 * Voir [of] pour la classification complète.
 */
object SessionEnergy {

    /**
     * Fraction de la dérivation `total − BMR×durée` en dessous de laquelle l'active
     * mesurée est considérée comme un artéfact et remplacée par la dérivation.
     */
    const val TOKEN_ACTIVE_RATIO = 0.5

    private const val SECONDS_PER_DAY = 86_400.0

    /**
     * Dépense de REPOS accumulée sur une durée (kcal), proportionnelle au BMR journalier.
     * Retourne 0 si le BMR est non-fini ou non-positif.
     */
    fun restingKcal(bmrKcalPerDay: Double, duration: Duration): Double {
        if (!bmrKcalPerDay.isFinite() || bmrKcalPerDay <= 0) return 0.0
        // Negative durations count as zero, so resting energy is never negative and never inflates
        // the derivation.
        val seconds = duration.seconds.coerceAtLeast(0)
        // Example: BMR 1728 kcal/day over one hour gives 1728 × 3600 / 86400 = 72 kcal.
        return bmrKcalPerDay * (seconds / SECONDS_PER_DAY)
    }

    /**
     * Détermine l'énergie active de la session :
     *
     * - si la dérivation `total − BMR×durée` est positive et que l'active mesurée est
     *   absente ou inférieure à [TOKEN_ACTIVE_RATIO]× la dérivation, on retient la
     *   dérivation ([SessionEnergyOrigin.DERIVED_FROM_TOTAL]) ;
     * - sinon, on retient l'active mesurée si elle existe ([SessionEnergyOrigin.MEASURED]) ;
     * - sinon, aucune énergie ([SessionEnergyOrigin.NONE]).
     *
     * Les entrées `null`/zéro/négatives/non-finies sont TOUJOURS traitées comme « absentes ».
     */
    fun of(activeKcal: Double?, totalKcal: Double?, bmrKcalPerDay: Double?, duration: Duration): SessionEnergyResult {
        // Filtering here means a zero or NaN measured value behaves like null in every branch
        // below.
        val real = activeKcal?.takeIf { it.isFinite() && it > 0.0 }
        val total = totalKcal?.takeIf { it.isFinite() && it > 0.0 }
        val bmr = bmrKcalPerDay?.takeIf { it.isFinite() && it > 0.0 }

        // Dérivation = dépense totale − dépense de REPOS sur la durée ; ignorée si non positive.
        val derivedActive = if (total != null && bmr != null)
            (total - restingKcal(bmr, duration)).takeIf { it > 0.0 }
        else null

        // Si l'active mesurée est absente ou trop faible face à la dérivation,
        // on substitue la dérivation.
        return if (derivedActive != null && (real == null || real < derivedActive * TOKEN_ACTIVE_RATIO))
            // Example: total 400, BMR 1728, one hour gives derived 328. Measured 150 is below 164,
            // so 328 is published. Measured 170 is kept.
            SessionEnergyResult(derivedActive, SessionEnergyOrigin.DERIVED_FROM_TOTAL)
        else if (real != null)
            SessionEnergyResult(real, SessionEnergyOrigin.MEASURED)
        else
            SessionEnergyResult(null, SessionEnergyOrigin.NONE)
    }
}
