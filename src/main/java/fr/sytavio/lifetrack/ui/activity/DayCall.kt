/*
 * Loads today's activity from the repository, calling today() afresh on each call.
 */
package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.activity.DayActivity

internal suspend fun ActivityViewModel.dayCall(): DataResult<DayActivity?> {
    val date = today()
    return repository.day(date)
}
