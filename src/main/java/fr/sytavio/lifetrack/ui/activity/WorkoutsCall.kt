/*
 * Fetches recent workouts from the repository, passing 20 to recentWorkouts.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.Workout

internal suspend fun ActivityViewModel.workoutsCall(): DataResult<List<Workout>> =
    repository.recentWorkouts(20)
