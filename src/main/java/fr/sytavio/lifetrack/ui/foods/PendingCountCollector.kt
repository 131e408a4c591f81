package fr.sytavio.lifetrack.ui.foods

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/**
 * Writes each emitted queue count into the [FoodsViewModel]'s state.
 * Only the queue-count slot of [FoodsUiState] is touched.
 */
internal class PendingCountCollector<T>(
  private val model: FoodsViewModel,
) : FlowCollector<Int> {

  /**
   * update reruns the copy if the state changed meanwhile, keeping concurrent edits to other
   * fields.
   */
  override suspend fun emit(count: Int) {
    model._state.update { it.copy(pendingCount = count) }
  }
}
