package fr.sytavio.lifetrack.ui.activity

import fr.sytavio.lifetrack.sync.SyncState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Forwards the live sync state into ui state.
internal class SyncStateCollector(
    private val viewModel: ActivityViewModel,
) : FlowCollector<SyncState> {
    override suspend fun emit(state: SyncState) {
        // update retries on concurrent writes, so only sync changes and other fields are kept.
        viewModel.mutable.update { it.copy(sync = state) }
    }
}
