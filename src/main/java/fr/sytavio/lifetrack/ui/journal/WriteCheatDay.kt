package fr.sytavio.lifetrack.ui.journal

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataResult
import java.time.LocalDate
import kotlin.Unit
import kotlinx.coroutines.flow.update

/** Runs a cheat-day write, shows its outcome and, on success, reloads the day. */
internal suspend fun JournalViewModel.writeCheatDay(
    call: suspend (LocalDate) -> Pair<DataResult<Unit>, Int>,
    date: LocalDate,
) {
    // successRes is the string resource for the success message.
    val (result, successRes) = call(date)
    val succeeded = result is DataResult.Success
    _state.update {
        it.copy(
            message =
                when (result) {
                    is DataResult.Success -> message(successRes)
                    is DataResult.Failure -> message(R.string.journal_cheat_day_failed, result.message)
                },
        )
    }
    // Reloads the date the screen currently shows, not necessarily the written one; failures leave
    // the loaded entries untouched.
    if (succeeded) load(_state.value.date, false)
}
