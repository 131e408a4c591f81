package fr.sytavio.lifetrack.data.layout

/** Keeps the stored layout in memory only. */
class InMemoryLayoutStore : LayoutStore {
    /**
     * Null until the first write and again after clear.
     */
    private var stored: StoredLayout? = null
    override suspend fun read(): StoredLayout? = stored
    override suspend fun write(stored: StoredLayout) { this.stored = stored }
    override suspend fun clear() { stored = null }
}
