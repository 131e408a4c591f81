package fr.sytavio.lifetrack.data.layout

/**
 * Persistence port for [StoredLayout].
 */
interface LayoutStore {
    /** Stored preferences, or null when nothing is stored. */
    suspend fun read(): StoredLayout?

    /** Replaces the stored preferences. */
    suspend fun write(stored: StoredLayout)

    /** Forgets the stored preferences. */
    suspend fun clear()
}
