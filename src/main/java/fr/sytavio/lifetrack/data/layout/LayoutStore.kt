package fr.sytavio.lifetrack.data.layout

/**
 * Persistence port for [StoredLayout].
 */
internal interface LayoutStore {
    /** Stored preferences. */
    suspend fun read(): StoredLayout

    /** Replaces the stored preferences. */
    suspend fun write(stored: StoredLayout)

    /** Forgets the stored preferences. */
    suspend fun clear()
}
