package fr.sytavio.lifetrack.data.cheatday

import fr.sytavio.lifetrack.data.DataResult
import java.time.LocalDate

/**
 * Marking / unmarking a day as a cheat day. Both mutations invalidate the
 * shared read cache on success.
 */
interface CheatDayRepository {
    /**
     * A failed call leaves the shared read cache as it was.
     */
    suspend fun mark(date: LocalDate): DataResult<Unit>
    suspend fun unmark(date: LocalDate): DataResult<Unit>
}
