package fr.sytavio.lifetrack.sync.health

/**
 * Local store of synced health data, plus the note journal that explains an
 * incomplete read.
 */
interface HealthLocalStore : HealthReadJournal {
    /** Cached view of what's already synced. */
    fun read(): HealthLocalSnapshot

    /** Stores the given daily summaries. */
    fun putDays(days: List<DailyHealthSummary>)

    /** Record the device-local signature of the user's tracked types. */
    fun putTrackedSignature(signature: String)

    /** Wipe everything. */
    fun clear()
}
