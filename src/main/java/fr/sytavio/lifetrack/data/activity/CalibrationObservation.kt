package fr.sytavio.lifetrack.data.activity

import java.time.Instant

/**
 * Une mesure contre référence enregistrée pour un entraînement.
 * Le factor est une grandeur sans unité (réf/mesuré).
 *
 * [measuredKcal] est la consommation mesurée courante ; [measuredKcalAtCapture] est celle
 * enregistrée à la capture. [measuredChanged] indique que les deux diffèrent.
 *
 * [factorIfTotal] et [factorIfActive] sont les deux lectures du facteur selon que la référence
 * est prise avec ou sans le repos.
 */
data class CalibrationObservation(
    val id: Long,
    val workoutId: Long?,
    val workoutStartedAt: Instant?,
    val sportType: String,                   // catégorie courante du workout
    val sportTypeAtCapture: String,          // catégorie au moment de la capture
    val referenceKcal: Double,               // réf BRUTE tapée
    val measuredKcal: Double,                // mesuré COURANT
    val measuredKcalAtCapture: Double,       // mesuré à la capture
    val measuredChanged: Boolean,
    val avgSpeedKmh: Double?,                // vitesse moyenne, nullable
    val factor: Double,                      // facteur EFFECTIF affiché
    val factorLabel: String,
    val label: String,
    val workoutMissing: Boolean,
    val referenceBasis: ReferenceBasis = ReferenceBasis.UNDECLARED,
    val restKcal: Double = 0.0,
    val restLabel: String? = null,
    val referenceActiveKcal: Double = referenceKcal,
    val factorIfTotal: Double? = null,
    val factorIfActive: Double = factor,
    val factorIfTotalLabel: String? = null,
    val factorIfActiveLabel: String = factorLabel,
    val usable: Boolean = true
) {
    /** La catégorie a été retapée après la capture. */
    val wasRetyped: Boolean get() = sportType != sportTypeAtCapture

    /** La base a été tranchée comme TOTAL et une part de repos positive est déduite. */
    val restWasRemoved: Boolean get() = referenceBasis == ReferenceBasis.TOTAL && restKcal > 0

    /** Les deux lectures (avec et sans repos) sont disponibles. */
    val hasBothReadings: Boolean get() =
        factorIfTotal != null && factorIfTotalLabel != null && factorIfActiveLabel.isNotEmpty()
}
