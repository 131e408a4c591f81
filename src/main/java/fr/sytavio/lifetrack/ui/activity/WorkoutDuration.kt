package fr.sytavio.lifetrack.ui.activity

import java.time.Duration

/**
 * Une durée décomposée en heures et minutes, prête à afficher.
 */
data class WorkoutDuration(val hours: Long, val minutes: Long) {

    /** Vrai dès qu'il y a au moins une heure. */
    val isHours: Boolean get() = hours > 0

    /**
     * Les minutes, complétées d'un zéro à gauche quand elles sont inférieures à dix.
     */
    val paddedMinutes: String get() = if (minutes < 10) "0$minutes" else minutes.toString()

    companion object {
        /**
         * Décompose la [duration]. Les SECONDES SONT TRONQUÉES, pas arrondies : 92
         * min 59 s donnent 1 h 32 min, jamais 1 h 33 min. Une durée négative
         * se borne à zéro.
         */
        fun of(duration: Duration): WorkoutDuration {
            // Clamping keeps both fields non-negative, so paddedMinutes never sees a minus sign.
            val total = duration.toMinutes().coerceAtLeast(0)
            // 150 minutes give 2 hours and 30 minutes, and minutes always stay within 0 to 59.
            return WorkoutDuration(hours = total / 60, minutes = total % 60)
        }
    }
}
