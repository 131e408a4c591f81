package fr.sytavio.lifetrack.ui.training

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.training.TrainingCatalogRepository
import fr.sytavio.lifetrack.data.training.TrainingPlan
import fr.sytavio.lifetrack.data.training.TrainingWriteResult
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TrainingProgramViewModel(
    private val repository: TrainingCatalogRepository,
    private val today: () -> LocalDate = { LocalDate.now() },
) : ViewModel() {

    private val mutable = MutableStateFlow(TrainingProgramUiState(today = today()))
    val state: StateFlow<TrainingProgramUiState> = mutable.asStateFlow()
    private var notices = 0L

    // Refresh on every resume.
    init { refresh() }
    fun onResume() = refresh()

    fun refresh() {
        viewModelScope.launch {
            mutable.update { it.copy(loading = true) }
            when (val result = repository.plans()) {
                is DataResult.Success -> mutable.update {
                    it.copy(
                        loading = false,
                        plans = result.value,
                        stalenessLabel = result.staleness?.label,
                        notFound = false,
                        message = null,
                        today = today(),
                    )
                }

                is DataResult.Failure -> {
                    val notFound = result.httpStatus == HTTP_NOT_FOUND
                    // Plans and today keep their previous values on failure, so a failed reload
                    // leaves the last list on screen.
                    mutable.update {
                        it.copy(
                            loading = false,
                            notFound = notFound,
                            // A 404 is shown as the not-found state rather than as a message.
                            message = if (notFound) null else result.message,
                        )
                    }
                }
            }
        }
    }

    fun onDeleteRequested(plan: TrainingPlan) = mutable.update { it.copy(pendingDeletion = plan) }
    fun onDeleteDismissed() = mutable.update { it.copy(pendingDeletion = null) }

    fun onDeleteConfirmed() {
        val plan = mutable.value.pendingDeletion ?: return
        // Clearing pendingDeletion before launching means a second confirm finds it null and
        // returns, so one plan is never deleted twice.
        mutable.update { it.copy(pendingDeletion = null, deleting = true) }
        viewModelScope.launch {
            when (val result = repository.deletePlan(plan.id)) {
                is TrainingWriteResult.Ok -> {
                    mutable.update {
                        it.copy(
                            deleting = false,
                            plans = it.plans.filterNot { p -> p.id == plan.id },
                            notice = notice(R.string.training_deleted),
                        )
                    }
                    refresh()
                }

                is TrainingWriteResult.Refused ->
                    mutable.update {
                        it.copy(deleting = false, notice = notice(serverMessage = result.message))
                    }

                TrainingWriteResult.Unavailable ->
                    mutable.update {
                        it.copy(
                            deleting = false,
                            notice = notice(R.string.training_write_unavailable),
                        )
                    }
            }
        }
    }

    fun onNoticeShown() = mutable.update { it.copy(notice = null) }

    private fun notice(text: Int = R.string.training_saved, serverMessage: String? = null) =
        TrainingNotice(
            id = ++notices,
            text = text,
            serverMessage = serverMessage,
            isError = serverMessage != null || text == R.string.training_write_unavailable,
        )

    companion object {
        const val HTTP_NOT_FOUND = 404

        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            // The application context is passed because the ViewModel can outlive the activity.
            initializer { TrainingProgramViewModel(DataModule.trainingCatalogRepository(context.applicationContext)) }
        }
    }
}
