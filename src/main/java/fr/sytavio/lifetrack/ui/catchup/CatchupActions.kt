/*
 * Bundles the catch-up screen's callbacks into one value, each defaulting to nothing.
 */
package fr.sytavio.lifetrack.ui.catchup

data class CatchupActions(
  val onRetry: () -> Unit = {},
  val onToggleSettled: () -> Unit = {},
  val onDecide: (foodItemId: Long, cooked: Boolean) -> Unit = { _, _ -> },
  val onUndo: (foodItemId: Long) -> Unit = {},
) {
  companion object {
    /**
     * Shared instance whose callbacks all do nothing.
     */
    val NoOp = CatchupActions()
  }
}
