package fr.sytavio.lifetrack.sync

/** État de la synchronisation. */
enum class SyncPhase {
  /**
   * Also reported as the stage of SyncProgress.
   */
  IDLE,
  PREPARING,
  READING,
  UPLOADING,
  FAILED,
}
