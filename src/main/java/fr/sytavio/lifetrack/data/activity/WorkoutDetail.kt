package fr.sytavio.lifetrack.data.activity

/** A workout plus its optional energy reference, calibration term and observation. */
data class WorkoutDetail(
    val workout: Workout,
    val reference: EnergyReference? = null,
    val calibration: DayEnergyCalibrationTerm? = null,
    val observation: CalibrationObservation? = null,
)
