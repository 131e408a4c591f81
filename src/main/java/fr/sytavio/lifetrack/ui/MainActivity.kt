/*
 * Hosts the app's Compose UI: it applies the theme mode, connects the update view model to a
 * banner and to toasts, and passes routes, tab layout, a setup flag and one-shot requests to
 * LifeTrackApp. Three boolean states carry intent actions (scan food, show update, show training
 * live) into the composition. onCreate seeds them from the launch intent only on a fresh start,
 * and onNewIntent raises them when the running activity receives a new intent. The update flag is
 * consumed and cleared here, while the scan and training states are handed over as state objects.
 */
package fr.sytavio.lifetrack.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.AuthState
import fr.sytavio.lifetrack.ui.layout.LayoutEditorState
import fr.sytavio.lifetrack.ui.layout.rememberLayout
import fr.sytavio.lifetrack.ui.navigation.LayoutShell
import fr.sytavio.lifetrack.ui.navigation.LifeTrackApp
import fr.sytavio.lifetrack.ui.navigation.LifeTrackScreens
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import fr.sytavio.lifetrack.ui.theme.ThemeModule
import fr.sytavio.lifetrack.ui.update.UpdateActions
import fr.sytavio.lifetrack.ui.update.UpdateBanner
import fr.sytavio.lifetrack.ui.update.UpdateViewModel

class MainActivity : ComponentActivity() {

    /**
     * These are state objects, not plain booleans, so a write from onNewIntent reaches the running
     * composition without calling setContent again.
     */
    private val scanRequested = mutableStateOf(false)
    private val updateRequested = mutableStateOf(false)
    private val trainingRequested = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw edge-to-edge.
        enableEdgeToEdge()
        // A recreated activity keeps the same launch intent, so reading it again after a rotation
        // would raise the same request a second time; on recreation the flags simply start false.
        if (savedInstanceState == null) {
            scanRequested.value = intent?.action == ACTION_SCAN_FOOD
            updateRequested.value = intent?.action == ACTION_SHOW_UPDATE
            trainingRequested.value = intent?.action == ACTION_SHOW_TRAINING_LIVE
        }
        // Obtained once, outside setContent, using the application context rather than the
        // activity.
        val themeController = ThemeModule.themeController(applicationContext)
        setContent {
            val themeMode by themeController.mode.collectAsStateWithLifecycle()
            LifeTrackTheme(mode = themeMode) {
                // viewModel scopes the instance to this activity, so it and its state survive
                // configuration changes.
                val updateViewModel: UpdateViewModel = viewModel(
                    factory = UpdateViewModel.factory(applicationContext),
                )
                val updateState by updateViewModel.state.collectAsStateWithLifecycle()
                // Keyed on Unit, this runs each time this content enters composition, including
                // after an activity recreation, even though the view model itself persists.
                LaunchedEffect(Unit) { updateViewModel.onLaunch() }
                // Keyed on the flag's value: when onNewIntent sets it true, the effect restarts,
                // notifies the view model, then writes false; that write restarts the effect once
                // more, and the if skips it.
                LaunchedEffect(updateRequested.value) {
                    if (updateRequested.value) {
                        updateViewModel.onNotificationOpened()
                        updateRequested.value = false
                    }
                }
                val context = LocalContext.current
                // Rebuilt only when the view model or context changes, because several lambdas
                // capture the context.
                val updateActions = remember(updateViewModel, context) {
                    UpdateActions(
                        onCheckNow = updateViewModel::onCheckNow,
                        onAutomaticChecksChange = updateViewModel::onAutomaticChecksChange,
                        onDownload = updateViewModel::onDownload,
                        onInstall = { updateViewModel.onInstall(context) },
                        onDismiss = updateViewModel::onDismiss,
                        onRetry = updateViewModel::onRetry,
                        onOpenUnknownSourcesSettings = {
                            updateViewModel.onOpenUnknownSourcesSettings(context)
                        },
                        onOpenDownloadedFile = { updateViewModel.onOpenDownloadedFile(context) },
                        onOpenDownloadsPage = { updateViewModel.onOpenDownloadsPage(context) },
                    )
                }
                // stringResource is composable, so the text is resolved here rather than inside
                // the effect. The effect shows the toast once per resource id, then onMessageShown
                // is called.
                updateState.messageRes?.let { messageResource ->
                    val message = stringResource(messageResource)
                    LaunchedEffect(messageResource) {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        updateViewModel.onMessageShown()
                    }
                }
                LifeTrackApp(
                    screens = screens,
                    scanRequest = scanRequested,
                    trainingRequest = trainingRequested,
                    setupRequired = rememberSetupRequired(),
                    banner = {
                        UpdateBanner(state = updateState, actions = updateActions)
                    },
                    layout = rememberLayoutShell(),
                )
            }
        }
    }

    @Composable
    private fun rememberLayoutShell(): LayoutShell {
        // Read as state, so a layout change recomposes and recomputes the tab order.
        val layout by rememberLayout()
        return LayoutShell(LayoutEditorState.tabOrder(layout), ComposableSingletonsMainActivityKt.layoutEditorScreen)
    }

    /**
     * Whether setup is required: nobody is logged in and no device key is
     * available to reconnect with. Starts as false until the restored auth
     * state is known.
     */
    @Composable
    private fun rememberSetupRequired(): State<Boolean> {
        val context = LocalContext.current
        // The initial value is false, so the setup flow is not chosen before the auth state is
        // known. The producer restarts if the context changes.
        return produceState(initialValue = false, context) {
            val authRepository = DataModule.authRepository(context.applicationContext)
            // Called before collection starts in the same coroutine.
            authRepository.restore()
            // True only for LoggedOut with no device key available. Every other state gives false,
            // including LoggedOut with a key available.
            authRepository.state.collect { authState ->
                value = authState is AuthState.LoggedOut && !authState.deviceKeyAvailable
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later reads of intent see this action and not the launch
        // one.
        setIntent(intent)
        // The three actions are distinct constants, so one intent raises at most one flag. Writing
        // true to a flag that is already true does not change the state, so repeats that arrive
        // before consumption merge into one request.
        if (intent.action == ACTION_SCAN_FOOD) {
            scanRequested.value = true
        }
        if (intent.action == ACTION_SHOW_UPDATE) {
            updateRequested.value = true
        }
        if (intent.action == ACTION_SHOW_TRAINING_LIVE) {
            trainingRequested.value = true
        }
    }

    companion object {
        /** Every route joined to its real screen, in [LifeTrackScreens] field order. */
        private val screens = with(ComposableSingletonsMainActivityKt) {
            LifeTrackScreens(
                journal = journalScreen,
                foods = foodsScreen,
                scanner = scannerScreen,
                activity = activityScreen,
                training = trainingScreen,
                trainingLive = trainingLiveScreen,
                trainingPlanning = trainingPlanningScreen,
                trainingProgram = trainingProgramScreen,
                trainingPlanEditor = trainingPlanEditorScreen,
                trainingSessions = trainingSessionsScreen,
                trainingSessionEditor = trainingSessionEditorScreen,
                trainingHistory = trainingHistoryScreen,
                trainingEquipment = trainingEquipmentScreen,
                trainingEquipmentEditor = trainingEquipmentEditorScreen,
                sleep = sleepScreen,
                heartRate = heartRateScreen,
                weight = weightScreen,
                measurements = measurementsScreen,
                recipes = recipesScreen,
                recipeSharing = recipeSharingScreen,
                cookingCatchup = cookingCatchupScreen,
                stats = statsScreen,
                settings = settingsScreen,
                syncSettings = syncSettingsScreen,
                eventLog = eventLogScreen,
                login = loginScreen,
                setup = setupScreen,
            )
        }

        /**
         * Matched against intent.action by exact string equality in onCreate and onNewIntent.
         */
        const val ACTION_SCAN_FOOD = "fr.sytavio.lifetrack.action.SCAN_FOOD"
        const val ACTION_SHOW_TRAINING_LIVE = "fr.sytavio.lifetrack.action.SHOW_TRAINING_LIVE"
        const val ACTION_SHOW_UPDATE = "fr.sytavio.lifetrack.action.SHOW_UPDATE"
    }
}
