/*
 * Holds the Catch-up tab's screen state and sends its user actions to the cooking catch-up
 * repository. CookingCatchupViewModel keeps one CatchupUiState in a StateFlow. refresh starts
 * load, which fetches candidates and runs and merges them into that state. onDecide and onUndo
 * call the repository and reload after success. CookingCatchupRoute builds the ViewModel through
 * its factory, collects the state with lifecycle awareness and passes state plus bound action
 * references to CookingCatchupScreen.
 */
package fr.sytavio.lifetrack.ui.catchup

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.catchup.CatchupOutcome
import fr.sytavio.lifetrack.data.catchup.CatchupRequest
import fr.sytavio.lifetrack.data.catchup.CookingCatchupRepository
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CookingCatchupViewModel(
    private val repository: CookingCatchupRepository,
    private val undoPartialNotice: String? = null,
) : ViewModel() {
    /**
     * This is the only state source for the screen, and every change goes through update, which
     * applies the change atomically so coroutines that finish together don't lose each other's
     * fields.
     */
    private val mutable = MutableStateFlow(CatchupUiState())
    val state: StateFlow<CatchupUiState> = mutable.asStateFlow()

    /**
     * The load in flight, if any, kept so that a later refresh can cancel it.
     */
    private var loadJob: Job? = null

    init {
        refresh()
    }

    fun refresh() {
        // Any earlier load is cancelled before a new one starts, so rapid refreshes don't stack
        // up.
        loadJob?.cancel()
        loadJob = viewModelScope.launch { load() }
    }

    fun onToggleSettled() {
        mutable.update { it.copy(includeSettled = !it.includeSettled) }
        // The flag is flipped before refresh because load reads includeSettled from the current
        // state.
        refresh()
    }

    /** Applies the decided choice for [foodItemId] and reloads the lists when it is accepted. */
    fun onDecide(foodItemId: Long, weighedCooked: Boolean) {
        // busyFoodItemId marks the row being applied. A second decision started before this one
        // finishes replaces it, and whichever finishes first clears it.
        mutable.update { it.copy(busyFoodItemId = foodItemId, notice = null) }
        viewModelScope.launch {
            val outcome = repository.apply(foodItemId, CatchupRequest(weighedCooked, false))
            // Only an accepted choice reloads. A refusal leaves the lists as they are and shows
            // the repository's message.
            when (outcome) {
                is CatchupOutcome.Applied -> {
                    mutable.update { it.copy(busyFoodItemId = null) }
                    refresh()
                }
                is CatchupOutcome.Refused ->
                    mutable.update { it.copy(busyFoodItemId = null, notice = outcome.message) }
            }
        }
    }

    fun onUndo(runId: Long) {
        viewModelScope.launch {
            when (val result = repository.undo(runId)) {
                is DataResult.Success -> {
                    // Entries edited since the run keep their new values: say the undo was partial.
                    val partial = result.value.entriesChangedSince > 0
                    // With no entries changed since the run, the notice is cleared to null. It is
                    // also null when no partial-undo text was given.
                    mutable.update { it.copy(notice = undoPartialNotice.takeIf { partial }) }
                    refresh()
                }
                is DataResult.Failure -> mutable.update { it.copy(notice = result.message) }
            }
        }
    }

    private suspend fun load() {
        mutable.update { it.copy(loading = true) }
        // includeSettled is read once here, so a toggle made during this load takes effect through
        // the toggle's own refresh.
        val candidatesResult = repository.candidates(includeSettled = mutable.value.includeSettled)
        // Runs are fetched only after candidates return, one call at a time.
        val runsResult = repository.runs()
        // On failure each list keeps its previous contents. Only a candidates failure sets
        // error, and a successful candidates load clears it even if runs failed.
        mutable.update {
            // For example, if candidates succeed and runs fail, candidates are replaced, runs keep
            // their old list and error becomes null.
            it.copy(
                loading = false,
                candidates = (candidatesResult as? DataResult.Success)?.value ?: it.candidates,
                runs = (runsResult as? DataResult.Success)?.value ?: it.runs,
                error = (candidatesResult as? DataResult.Failure)?.message,
            )
        }
    }

    companion object {
        /**
         * Builds the repository and the partial-undo text from the given context, so the ViewModel
         * itself holds no Context.
         */
        fun factory(context: Context): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    CookingCatchupViewModel(
                        DataModule.cookingCatchupRepository(context),
                        context.getString(R.string.catchup_undo_partial),
                    )
                }
            }
    }
}

/**
 * Point d'entrée de l'onglet Catch-up : instancie le VM via sa factory (contexte applicatif)
 * et branche son état et ses actions sur [CookingCatchupScreen].
 */
@Composable
fun CookingCatchupRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
  val context = LocalContext.current
  // The factory is remembered per context, and viewModel uses it only when no instance exists yet
  // for the current owner.
  val vm: CookingCatchupViewModel = viewModel(
    factory = remember(context) { CookingCatchupViewModel.factory(context.applicationContext) },
  )
  val state by vm.state.collectAsStateWithLifecycle()
  // Remembered per vm, so the screen gets the same actions object across recompositions. The
  // references are positional and must follow the parameter order of CatchupActions.
  val actions = remember(vm) {
    CatchupActions(
      vm::refresh,
      vm::onToggleSettled,
      vm::onDecide,
      vm::onUndo,
    )
  }
  CookingCatchupScreen(state, actions, modifier)
}
