package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.Meal
import java.time.LocalDate

/** The food journal: one day at a time, and edits of its entries. */
interface JournalRepository {

    /** The day's totals, meals and targets, served stale from the cache when offline. */
    suspend fun day(date: LocalDate): DataResult<DaySummary>

    /** The same day from cached snapshots only; null until it has been cached. */
    suspend fun cachedDay(date: LocalDate): DaySummary?

    suspend fun deleteEntry(entryId: Long): DataResult<Unit>

    /** Changes [entry]'s quantity (in [portion]'s unit when given) and meal. */
    suspend fun updateEntry(
        entry: JournalEntry,
        quantity: Double,
        meal: Meal,
        portion: FoodPortion?,
    ): DataResult<JournalEntry>
}
