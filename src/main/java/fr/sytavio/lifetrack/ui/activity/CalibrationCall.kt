/*
 * Fetches the activity calibration through the view model's repository; the wrapped calibration is
 * nullable.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.ActivityCalibration

internal suspend fun ActivityViewModel.calibrationCall(): DataResult<ActivityCalibration?> =
    repository.calibration()
