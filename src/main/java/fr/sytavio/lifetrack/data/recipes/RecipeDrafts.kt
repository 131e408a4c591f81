package fr.sytavio.lifetrack.data.recipes

// Local storage for a single in-progress recipe draft.
interface RecipeDrafts {
  /**
   * The persisted in-progress draft, or null when none is stored.
   */
  suspend fun read(): StoredRecipeDraft?

  /**
   * Persists [draft] as the current in-progress draft.
   */
  suspend fun write(draft: StoredRecipeDraft)

  /**
   * Removes the stored draft, so a later read returns null.
   */
  suspend fun clear()
}
