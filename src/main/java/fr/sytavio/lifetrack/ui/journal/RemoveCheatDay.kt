package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.cheatday.CheatDayRepository
import java.time.LocalDate
import kotlin.Unit

/** Unmarks a cheat day and pairs the result with its confirmation message. */
internal suspend fun removeCheatDay(
    repository: CheatDayRepository,
    date: LocalDate,
): Pair<DataResult<Unit>, Int> = repository.unmark(date) to R.string.journal_cheat_day_removed
