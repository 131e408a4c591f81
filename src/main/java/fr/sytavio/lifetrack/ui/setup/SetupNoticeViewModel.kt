/*
 * Computes the setup banner state by restoring the session, reading the profile and active goal,
 * and merging them with the locally stored refusal and confirmed optional steps. Both init and
 * later refresh calls run the work in a coroutine and publish it through one MutableStateFlow.
 * onDismiss writes the refusal to the store before updating the flow, so a later refresh reads the
 * same value. The factory builds the repositories and the store from the application context.
 */
package fr.sytavio.lifetrack.ui.setup

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.auth.AuthRepository
import fr.sytavio.lifetrack.data.goal.GoalRepository
import fr.sytavio.lifetrack.data.profile.ProfileRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Détermine l'état de configuration côté API et expose l'affichage du bandeau.
 *
 * À l'ouverture, restaure la session, lit profil + objectif actif, et combine à la persistance
 * locale (refus + étapes confirmées). Le statut [SetupNoticeUiState.status] reste null tant
 * qu'aucun utilisateur n'est connecté ou que le profil n'a pas pu être lu.
 */
class SetupNoticeViewModel(
    private val auth: AuthRepository,
    private val profiles: ProfileRepository,
    private val goals: GoalRepository,
    private val progress: SetupProgressStore,
) : ViewModel() {

    private val mutable = MutableStateFlow(SetupNoticeUiState())
    val state: StateFlow<SetupNoticeUiState> = mutable.asStateFlow()

    init {
        refresh()
    }

    /** Recalcule l'état. */
    fun refresh() {
        // Each call launches its own coroutine, so overlapping refreshes both write and whichever
        // finishes last wins.
        viewModelScope.launch {
            // The session must be restored before currentUser is read, so that a persisted login
            // is seen.
            auth.restore()
            val user = auth.currentUser()
            if (user == null) {
                mutable.update { it.copy(status = null) }
                return@launch
            }
            val result = profiles.profile()
            if (result !is DataResult.Success) {
                // Any non-success result clears status but leaves dismissed as it was.
                mutable.update { it.copy(status = null) }
                return@launch
            }
            // A successful read can still carry no profile, which makes both hasProfile and
            // hasWeight false.
            val profile = result.value.profileOrNull
            // A failed goal read does not abort the refresh; it counts as no goal, so hasGoal is
            // false.
            val activeGoal = (goals.activeGoal() as? DataResult.Success)?.value
            // TARGETS and PRECISION come only from this local store, not from the API.
            val confirmed = progress.confirmedSteps
            mutable.update {
                it.copy(
                    status = SetupStatus(
                        hasAccount = true,
                        hasProfile = profile != null,
                        hasGoal = activeGoal?.hasGoal == true,
                        hasWeight = profile?.currentWeightKg != null,
                        hasTargets = SetupStep.TARGETS in confirmed,
                        hasPrecision = SetupStep.PRECISION in confirmed,
                    ),
                    dismissed = progress.dismissed,
                )
            }
        }
    }

    /** Refus de configurer maintenant. */
    fun onDismiss() {
        progress.dismissed = true
        mutable.update { it.copy(dismissed = true) }
    }

    companion object {
        /** Fabrique manuelle. */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The created objects receive the application context rather than the context
                // passed in.
                val appContext = context.applicationContext
                SetupNoticeViewModel(
                    auth = DataModule.authRepository(appContext),
                    profiles = DataModule.profileRepository(appContext),
                    goals = DataModule.goalRepository(appContext),
                    progress = SetupProgressStore(appContext),
                )
            }
        }
    }
}
