package fr.sytavio.lifetrack.sync

/**
 * Événement observable lors d'une synchronisation vers le serveur.
 *
 * Le module des mises à jour abonne ses vérifications à cet événement, en passager de la synchro.
 */
fun interface SyncPassenger {
  /**
   * Suspending, so the listener runs inside the sync coroutine and may do I/O.
   */
  suspend fun onServerReached()

  companion object {
    /** Veut dire pas de passager. */
    val NONE: SyncPassenger = SyncPassenger {}
  }
}
