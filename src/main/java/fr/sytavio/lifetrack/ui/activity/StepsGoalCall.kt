/*
 * Fetches the steps goal from the repository; the wrapped goal is nullable.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.StepsGoal

internal suspend fun ActivityViewModel.stepsGoalCall(): DataResult<StepsGoal?> =
    repository.stepsGoal()
