/*
 * Holds the catch-up screen's candidates, runs, settled filter, one busy food item id, and error
 * or notice texts.
 */
package fr.sytavio.lifetrack.ui.catchup

import fr.sytavio.lifetrack.data.catchup.CatchupCandidate
import fr.sytavio.lifetrack.data.catchup.CatchupRun

/**
 * Defaults describe the first load: loading, nothing fetched, nothing busy, no messages.
 */
data class CatchupUiState(
  val loading: Boolean = true,
  val candidates: List<CatchupCandidate> = emptyList(),
  val runs: List<CatchupRun> = emptyList(),
  val includeSettled: Boolean = false,
  val busyFoodItemId: Long? = null,
  val error: String? = null,
  val notice: String? = null,
)
