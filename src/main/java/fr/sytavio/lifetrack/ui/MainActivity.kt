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
     * Held as Compose state so a flag set from onNewIntent recomposes the UI that is already
     * showing.
     */
    private val scanRequested = mutableStateOf(false)
    private val updateRequested = mutableStateOf(false)
    private val trainingRequested = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw edge-to-edge.
        enableEdgeToEdge()
        // Only the launching intent is read here. Intents that reach an already running activity
        // go through onNewIntent, which sets the same flags.
        if (savedInstanceState == null) {
            scanRequested.value = intent?.action == ACTION_SCAN_FOOD
            updateRequested.value = intent?.action == ACTION_SHOW_UPDATE
            trainingRequested.value = intent?.action == ACTION_SHOW_TRAINING_LIVE
        }
        val themeController = ThemeModule.themeController(applicationContext)
        setContent {
            val themeMode by themeController.mode.collectAsStateWithLifecycle()
            LifeTrackTheme(mode = themeMode) {
                val updateViewModel: UpdateViewModel = viewModel(
                    factory = UpdateViewModel.factory(applicationContext),
                )
                val updateState by updateViewModel.state.collectAsStateWithLifecycle()
                // Unit key: runs once while this stays in composition, not on every recomposition.
                LaunchedEffect(Unit) { updateViewModel.onLaunch() }
                // Keyed on the flag, so this runs again each time it changes. Resetting it to
                // false re-runs the effect as a no-op, and the next notification tap sets true and
                // runs it again.
                LaunchedEffect(updateRequested.value) {
                    if (updateRequested.value) {
                        updateViewModel.onNotificationOpened()
                        updateRequested.value = false
                    }
                }
                val context = LocalContext.current
                // Rebuilt when the context changes, so the lambdas that need a context never keep
                // an old one.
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
                updateState.messageRes?.let { messageResource ->
                    val message = stringResource(messageResource)
                    // Keyed on the resource so the toast shows once per message, not on every
                    // recomposition. Reporting it shown lets the same message show again later.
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
        val layout by rememberLayout()
        // Tab order comes from the current layout, so a changed layout rebuilds the shell with the
        // new order.
        return LayoutShell(LayoutEditorState.tabOrder(layout), ComposableSingletonsMainActivityKt.`lambda$-1317004908`)
    }

    /**
     * Whether setup is required: nobody is logged in and no device key is
     * available to reconnect with. Starts as false until the restored auth
     * state is known.
     */
    @Composable
    private fun rememberSetupRequired(): State<Boolean> {
        val context = LocalContext.current
        // Restore runs before collecting, so the first value comes after the restored state. Until
        // then the value stays false, which keeps setup from flashing at startup.
        return produceState(initialValue = false, context) {
            val authRepository = DataModule.authRepository(context.applicationContext)
            authRepository.restore()
            authRepository.state.collect { authState ->
                value = authState is AuthState.LoggedOut && !authState.deviceKeyAvailable
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of `intent` see this one, not the one that
        // launched the activity.
        setIntent(intent)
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
                journal = `lambda$-2044274065`,
                foods = `lambda$1620347955`,
                scanner = `lambda$-190764559`,
                activity = `lambda$735990194`,
                training = `lambda$1662744947`,
                trainingLive = `lambda$-1705467596`,
                trainingPlanning = `lambda$-778712843`,
                trainingProgram = `lambda$148041910`,
                trainingPlanEditor = `lambda$466254575`,
                trainingSessions = `lambda$2001551416`,
                trainingSessionEditor = `lambda$951198136`,
                trainingHistory = `lambda$-732078863`,
                trainingEquipment = `lambda$194675890`,
                trainingEquipmentEditor = `lambda$-563504901`,
                sleep = `lambda$2048185396`,
                heartRate = `lambda$-1320027147`,
                weight = `lambda$-393272394`,
                measurements = `lambda$533482359`,
                recipes = `lambda$-1921143660`,
                recipeSharing = `lambda$-1907975431`,
                cookingCatchup = `lambda$1300759951`,
                stats = `lambda$-2067452592`,
                settings = `lambda$-1140697839`,
                syncSettings = `lambda$-213943086`,
                eventLog = `lambda$712811667`,
                login = `lambda$1639566420`,
                setup = `lambda$-1728646123`,
            )
        }

        const val ACTION_SCAN_FOOD = "fr.sytavio.lifetrack.action.SCAN_FOOD"
        const val ACTION_SHOW_TRAINING_LIVE = "fr.sytavio.lifetrack.action.SHOW_TRAINING_LIVE"
        const val ACTION_SHOW_UPDATE = "fr.sytavio.lifetrack.action.SHOW_UPDATE"
    }
}
