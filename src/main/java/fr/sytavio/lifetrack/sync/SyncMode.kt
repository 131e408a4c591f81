package fr.sytavio.lifetrack.sync

/** Étendue d'une synchronisation. */
enum class SyncMode {
  INCREMENTAL,
  FULL_HISTORY,
}
