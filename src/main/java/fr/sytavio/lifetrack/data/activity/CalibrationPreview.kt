package fr.sytavio.lifetrack.data.activity

import kotlin.math.roundToInt

/**
 * Calculs de facteur de calibration (référence / mesuré), indépendants de l'interface.
 */
object CalibrationPreview {

    /**
     * Le facteur pour [referenceKcal] face au [measuredKcal] mesuré. null dès que l'un des
     * deux manque ou n'est pas positif.
     */
    fun factorOf(referenceKcal: Double?, measuredKcal: Double?): Double? =
        if (referenceKcal != null && referenceKcal > 0.0 &&
            measuredKcal != null && measuredKcal > 0.0
        ) referenceKcal / measuredKcal else null

    /**
     * Les deux facteurs : celui sur la référence telle quelle ([Readings.asIs]) et, s'il y a
     * un repos positif à déduire, celui calé SANS le repos ([Readings.restRemoved]).
     */
    fun readingsOf(referenceKcal: Double?, restKcal: Double, measuredKcal: Double?): Readings {
        val asIs = factorOf(referenceKcal, measuredKcal)
        // Rest is deducted only when positive, and a rest at or above the reference yields null
        // through factorOf. Example: reference 500, rest 100, measured 400 gives asIs 1.25 and
        // restRemoved 1.0.
        val restRemoved =
            if (referenceKcal != null && restKcal > 0.0) factorOf(referenceKcal - restKcal, measuredKcal)
            else null
        return Readings(asIs, restRemoved)
    }

    /** L'écart du facteur en pourcentage arrondi (0 = l'accord). */
    fun percentOf(factor: Double): Int = ((factor - 1.0) * 100).roundToInt()

    /** Une valeur saisie dans un champ kcal (virgule acceptée), ou null si vide, invalide ou non positive. */
    fun parse(raw: String): Double? =
        raw.trim().replace(',', '.').ifEmpty { null }?.toDoubleOrNull()?.takeIf { it > 0 }

    /** Les deux lectures du facteur (cf. [CalibrationPreview.readingsOf]). */
    data class Readings(val asIs: Double?, val restRemoved: Double?) {
        /**
         * False when rest is zero or swallows the whole reference; a non-null restRemoved already
         * implies a non-null asIs.
         */
        val hasBoth: Boolean get() = asIs != null && restRemoved != null
    }
}
