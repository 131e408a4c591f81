/*
 * Builds fixed sample ActivityCalibration values for Compose previews of the calibration screen.
 * Each public builder calls base with its own types, observations and candidates, then overrides
 * fields through copy. manual starts from single rather than from base. Each observation comes
 * from the observation helper, which derives every ratio and impact label from a reference, a
 * measured value and the shared REST_KCAL. All timestamps are offsets from NOW, so the samples
 * stay the same from one preview to the next.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.activity.ActivityCalibration
import fr.sytavio.lifetrack.data.activity.CalibrationCandidate
import fr.sytavio.lifetrack.data.activity.CalibrationObservation
import fr.sytavio.lifetrack.data.activity.CalibrationPreview
import fr.sytavio.lifetrack.data.activity.CalibrationType
import fr.sytavio.lifetrack.data.activity.ReferenceBasis
import java.time.Duration
import java.time.Instant

/**
 * Données d'exemple pour les aperçus Compose de l'écran de calibrage.
 */
internal object CalibrationPreviewData {

    /**
     * Fixed instant that every observation and candidate time is measured back from, so previews
     * never depend on the clock.
     */
    val NOW: Instant = Instant.parse("2026-08-20T18:30:00Z")

    /** Le métabolisme de repos sur une séance d'exemple. */
    private const val REST_KCAL = 90.3

    /**
     * With no candidates, CalibrationForm.of opens the manual setting unfolded, so this sample
     * shows that layout; base also gives factorSource "none" and null alternate values here.
     */
    fun empty(): ActivityCalibration = base(types = emptyList(), observations = emptyList(), candidates = emptyList())

    /**
     * 305 / 280 ≈ 1.089 is the factor of the single type. applies is set after base, which always
     * leaves it false.
     */
    fun single(): ActivityCalibration {
        // Id 7 gives workout id 807 and a date seven days before NOW, matching the second
        // candidate.
        val observations = listOf(observation(id = 7, reference = 305.0, measured = 280.0, speed = 4.4))
        return base(
            types = listOf(
                CalibrationType(
                    "treadmill_walk",
                    1.089,
                    "×1,09",
                    "observations",
                    1,
                    305.0,
                    280.0,
                    detail = "1 constat\u00a0: 305 kcal de référence pour 280 kcal mesurées.",
                ),
            ),
            observations = observations,
            candidates = candidates(),
        ).copy(applies = true, previewAdjustedKcal = 12_940.0)
    }

    /**
     * Two observations on the same type, the second with a measured value that differs from its
     * capture.
     */
    fun several(): ActivityCalibration {
        // For id 9, capture 288 is passed apart from measured 296, and measuredChanged is set, so
        // both values reach the observation.
        val observations = listOf(
            observation(id = 7, reference = 305.0, measured = 280.0, speed = 4.4),
            observation(
                id = 9,
                reference = 340.0,
                measured = 296.0,
                speed = 5.6,
                measuredChanged = true,
                capture = 288.0,
            ),
        )
        // The type totals are the sums of the two observations: 645 = 305 + 340 and 576 = 280 +
        // 296.
        return base(
            types = listOf(
                CalibrationType(
                    "treadmill_walk",
                    1.114,
                    "×1,11",
                    "observations",
                    2,
                    645.0,
                    576.0,
                    detail = "2 constats\u00a0: 645 kcal de référence pour 576 kcal mesurées.",
                ),
            ),
            observations = observations,
            candidates = candidates(),
        ).copy(applies = true, previewAdjustedKcal = 13_180.0)
    }

    /**
     * Declares TOTAL, so each reference loses the rest before the ratio. Here
     * previewAlternateBasis is ACTIVE, where base gives TOTAL for an undeclared basis.
     */
    fun declaredTotal(): ActivityCalibration {
        // With basis TOTAL, referenceEntering gives 343 − 90.3 = 252.7, and retained gives 252.7 /
        // 221.2 ≈ 1.142.
        val observations = listOf(
            observation(
                id = 7,
                reference = 343.0,
                measured = 221.2,
                speed = 4.4,
                basis = ReferenceBasis.TOTAL,
            ),
        )
        // The type repeats those numbers: factor 1.142, entering reference 252.7, measured 221.2,
        // raw reference 343 and REST_KCAL.
        return base(
            types = listOf(
                CalibrationType(
                    "treadmill_walk",
                    1.142,
                    "×1,14",
                    "observations",
                    1,
                    252.7,
                    221.2,
                    343.0,
                    REST_KCAL,
                    "",
                ),
            ),
            observations = observations,
            candidates = candidates(),
        ).copy(
            applies = true,
            previewAdjustedKcal = 12_980.0,
            referenceBasis = ReferenceBasis.TOTAL,
            referenceDetail =
                "Tes relevés contiennent le métabolisme de repos\u00a0: 90 kcal en " +
                    "sont retirés avant le rapport, sur la durée de tes séances " +
                    "constatées.",
            previewAlternateKcal = 14_260.0,
            previewAlternateBasis = ReferenceBasis.ACTIVE,
        )
    }

    /**
     * Keeps single's observation, types and candidates, and replaces only the factor fields; 115
     * kcal per 100 measured gives the factor 1.15.
     */
    fun manual(): ActivityCalibration = single().copy(
        factor = 1.15,
        factorSource = "manual",
        factorLabel = "×1,15",
        factorDetail = "Réglage manuel\u00a0: pour 100 kcal mesurées, tu comptes 115 kcal.",
        manualReferenceKcalPer100 = 115.0,
        previewAdjustedKcal = 14_260.0,
    )

    /**
     * Empty observations set factorSource to "none", show the "nothing to read" warning, and leave
     * previewAlternateKcal and previewAlternateBasis null. Factor stays null and
     * applies false until a variant overrides them through copy.
     */
    private fun base(
        types: List<CalibrationType>,
        observations: List<CalibrationObservation>,
        candidates: List<CalibrationCandidate>,
    ): ActivityCalibration = ActivityCalibration(
        factor = null,
        factorSource = if (observations.isEmpty()) "none" else "observations",
        factorLabel = null,
        factorDetail = "",
        applies = false,
        manualReferenceKcalPer100 = null,
        types = types,
        observations = observations,
        candidates = candidates,
        previewWindowDays = 30,
        previewMeasuredKcal = 12_400.0,
        previewAdjustedKcal = 12_400.0,
        notice = "Ce calibrage s'applique à tout ton historique\u00a0: dépense, bilan, cible et statistiques.",
        referenceBasis = ReferenceBasis.UNDECLARED,
        referenceDetail = when {
            // The same emptiness test also decides whether the alternate kcal and basis are
            // filled, so the text and those fields stay consistent.
            observations.isEmpty() ->
                "Aucun constat pour l'instant\u00a0: rien à lire, ni en brut ni en actif."
            else ->
                "Tes relevés sont comptés tels quels, faute de déclaration. Les lire " +
                    "comme contenant le métabolisme de repos en retirerait 90 kcal."
        },
        previewAlternateKcal = if (observations.isEmpty()) null else 11_900.0,
        previewAlternateBasis = if (observations.isEmpty()) null else ReferenceBasis.TOTAL,
    )

    /**
     * The id sets the workout id (800 + id) and the date (NOW minus id days). Both ratios are
     * computed whatever the basis, so each observation can show both readings.
     */
    private fun observation(
        id: Long,
        reference: Double,
        measured: Double,
        speed: Double,
        measuredChanged: Boolean = false,
        capture: Double = measured,
        basis: ReferenceBasis = ReferenceBasis.UNDECLARED,
    ): CalibrationObservation {
        // Le rapport lu en total (repos retiré) puis tel quel, en actif.
        val asTotal = (reference - REST_KCAL) / measured
        // With 305 for 280, asActive is about 1.089, and asTotal is (305 − 90.3) / 280 ≈ 0.767.
        val asActive = reference / measured
        // retained follows the declared basis: for UNDECLARED it equals asActive, and for TOTAL it
        // equals asTotal. It is computed twice, once for the value and once for its impact label.
        return CalibrationObservation(
            id,
            800 + id,
            NOW.minus(Duration.ofDays(id)),
            "treadmill_walk",
            "walking",
            reference,
            measured,
            capture,
            measuredChanged,
            speed,
            retained(reference, measured, basis),
            impact(retained(reference, measured, basis)),
            "18 août · Marche sur tapis — ${reference.toInt()} kcal pour ${measured.toInt()} mesurées",
            false,
            basis,
            REST_KCAL,
            "90 kcal de métabolisme sur la séance",
            referenceEntering(reference, basis),
            asTotal,
            asActive,
            impact(asTotal),
            impact(asActive),
        )
    }

    /** La référence qui entre dans le rapport : sans le repos si elle le contenait. */
    private fun referenceEntering(reference: Double, basis: ReferenceBasis): Double =
        if (basis == ReferenceBasis.TOTAL) reference - REST_KCAL else reference

    /**
     * The ratio that counts for an observation: the reference that enters, after any removal of
     * the rest, divided by the measured kcal.
     */
    private fun retained(reference: Double, measured: Double, basis: ReferenceBasis): Double =
        referenceEntering(reference, basis) / measured

    /**
     * The label puts a plus sign before the percentage given by CalibrationPreview.percentOf, with
     * a non-breaking space before the percent sign.
     */
    private fun impact(factor: Double): String = "+${CalibrationPreview.percentOf(factor)}\u00a0%"

    /**
     * Two sessions shared by all non-empty samples. 812 comes first, so CalibrationForm.of
     * preselects it; 807 is the treadmill-walk session two days back, lasting 55 minutes.
     */
    private fun candidates(): List<CalibrationCandidate> = listOf(
        CalibrationCandidate(
            812,
            NOW.minus(Duration.ofHours(2)),
            NOW.minus(Duration.ofHours(1)),
            "walking",
            null,
            260.0,
            3_300,
            4.4,
            false,
            false,
            REST_KCAL,
            "90 kcal de métabolisme sur la séance",
        ),
        CalibrationCandidate(
            807,
            NOW.minus(Duration.ofDays(2)),
            NOW.minus(Duration.ofDays(2)).plus(Duration.ofMinutes(55)),
            "treadmill_walk",
            null,
            280.0,
            3_300,
            4.4,
            true,
            true,
            REST_KCAL,
            "90 kcal de métabolisme sur la séance",
        ),
    )

    /**
     * Same text as the notice set in base.
     */
    const val NOTICE = "Ce calibrage s'applique à tout ton historique\u00a0: dépense, bilan, cible et statistiques."
}
