package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.activity.CalibrationObservation
import fr.sytavio.lifetrack.data.activity.DayEnergyCalibrationTerm
import fr.sytavio.lifetrack.data.activity.EnergyReference
import fr.sytavio.lifetrack.data.activity.Workout

/**
 * État du détail d'une séance à afficher.
 */
data class WorkoutDetailUi(
    val workout: Workout,
    /** Vrai pendant le chargement. */
    val loading: Boolean = false,
    /** La dépense de référence, ou `null` si elle n'est pas connue. */
    val reference: EnergyReference? = null,
    /**
     * Le terme de calibration du jour ([DayEnergyCalibrationTerm]), ou `null`
     * s'il n'est pas connu.
     */
    val calibration: DayEnergyCalibrationTerm? = null,
    /**
     * L'observation de calibration ([CalibrationObservation]) de la séance,
     * ou `null` s'il n'y en a pas.
     */
    val observation: CalibrationObservation? = null,
) {
    /** Vrai si une référence utilisable est présente. */
    val hasReference: Boolean get() = reference?.isUsable == true

    /**
     * La déclaration du tapis de course n'est proposée que pour la marche
     * (`walking` ou `treadmill_walk`).
     */
    val showsTreadmillDeclaration: Boolean get() =
        workout.sportType == "walking" ||
            workout.sportType == "treadmill_walk"
}
