/*
 * Declares a sink for read notes and per-type counts, plus a NONE instance whose calls do nothing.
 */
package fr.sytavio.lifetrack.sync.health

/**
 * Write side of the read journal.
 */
interface HealthReadJournal {
    fun note(note: HealthReadNote)
    fun seen(dataType: String, atEpochMs: Long, count: Int)

    companion object {
        // Both overrides ignore their arguments and return Unit, so every note and count passed
        // here is dropped.
        val NONE: HealthReadJournal = object : HealthReadJournal {
            override fun note(note: HealthReadNote) = Unit
            override fun seen(dataType: String, atEpochMs: Long, count: Int) = Unit
        }
    }
}
