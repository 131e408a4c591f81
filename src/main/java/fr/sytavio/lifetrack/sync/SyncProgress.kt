package fr.sytavio.lifetrack.sync

/** Progression d'une opération en cours. */
data class SyncProgress(
  val current: Int,
  val total: Int,
  val stage: SyncPhase,
)
