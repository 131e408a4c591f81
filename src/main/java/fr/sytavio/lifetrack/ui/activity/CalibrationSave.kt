/*
 * Saves one workout's calibration observation and hands the repository result to apply.
 */
package fr.sytavio.lifetrack.ui.activity

internal suspend fun ActivityViewModel.calibrationSave(
    form: CalibrationForm,
    workoutId: Long,
    reference: Double,
) {
    // Tagged treadmill only when asked and selected.
    val context = form.asksTreadmill && form.onTreadmill
    apply(
        repository.saveObservation(
            workoutId,
            reference,
            if (context) "treadmill_walk" else null,
            form.basisToSend,
        ),
    )
}
