/*
 * Holds the settings screen's state and wires the screen to its view models. SettingsViewModel
 * folds the sign-in state, the theme mode, the build version and a local login form into one
 * StateFlow that the UI reads. SettingsRoute obtains seven view models, collects their flows with
 * lifecycle awareness, bundles their callbacks into action objects and passes everything to
 * SettingsScreen. On every resume it asks five of those view models to refresh. One-shot signals,
 * such as a cleared session or a targets message, are handled in LaunchedEffect blocks that report
 * back to the owning view model.
 */
package fr.sytavio.lifetrack.ui.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.BuildConfig
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.AuthRepository
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.sync.OemSettingsTarget
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainViewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.privacy.PrivacyPolicyActivity
import fr.sytavio.lifetrack.ui.setup.SetupActions
import fr.sytavio.lifetrack.ui.setup.SetupProgressStore
import fr.sytavio.lifetrack.ui.targets.NutritionTargetsActions
import fr.sytavio.lifetrack.ui.targets.NutritionTargetsViewModel
import fr.sytavio.lifetrack.ui.theme.ThemeController
import fr.sytavio.lifetrack.ui.theme.ThemeMode
import fr.sytavio.lifetrack.ui.theme.ThemeModule
import fr.sytavio.lifetrack.ui.update.UpdateActions
import fr.sytavio.lifetrack.ui.update.UpdateViewModel
import fr.sytavio.lifetrack.update.UpdateModule
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the Settings screen: theme picking, the version display, and the sign-in
 * to the server.
 */
class SettingsViewModel(
    private val auth: AuthRepository,
    private val theme: ThemeController,
    versionName: String,
    versionCode: Int,
    private val onSignedOut: suspend () -> Unit = {},
) : ViewModel() {
    // Single source of truth for the screen. The version fields are set once here, and no shown
    // code changes them afterwards.
    private val mutable = MutableStateFlow(
        SettingsUiState(versionName = versionName, versionCode = versionCode),
    )
    // Read-only view, so only this class can write the state.
    val state: StateFlow<SettingsUiState> = mutable.asStateFlow()

    // All three coroutines run in viewModelScope, so they are cancelled when the view model is
    // cleared. The two collectors mirror external flows into the one state object.
    init {
        // Restore any stored session on entry.
        viewModelScope.launch { auth.restore() }
        // Each auth emission replaces only the auth field, leaving the login form as the user left
        // it.
        viewModelScope.launch {
            auth.state.collect { authState ->
                mutable.update { it.copy(auth = authState) }
            }
        }
        viewModelScope.launch {
            // Theme changes reach the state only through this collector, including changes made by
            // onSelectTheme.
            theme.mode.collect { mode -> mutable.update { it.copy(themeMode = mode) } }
        }
    }

    /** Restores the session again each time the screen is resumed. */
    fun onResume() {
        // Launched as its own coroutine, so on first entry it can run alongside the restore
        // started in init.
        viewModelScope.launch { auth.restore() }
    }

    // The state is not touched here; the new mode shows up once theme.mode emits it to the
    // collector in init.
    fun onSelectTheme(mode: ThemeMode) { theme.setMode(mode) }

    // Opening the form resets every field to the LoginFormState defaults except the email, so a
    // stale password or error never shows on reopen.
    fun onShowLogin() { updateLogin { LoginFormState(visible = true, email = it.email) } }
    // Hiding the form drops only the password and keeps the email, server URL and cleartext choice
    // for the next attempt.
    fun onDismissLogin() { updateLogin { it.copy(visible = false, password = "") } }
    // Trimming on every change means leading or trailing spaces never reach the stored email.
    fun onEmailChange(value: String) { updateLogin { it.copy(email = value.trim()) } }
    fun onPasswordChange(value: String) { updateLogin { it.copy(password = value) } }
    // The server URL is trimmed the same way before it is stored.
    fun onLoginServerUrlChange(value: String) { updateLogin { it.copy(serverUrl = value.trim()) } }
    fun onAllowCleartextChange(value: Boolean) { updateLogin { it.copy(allowCleartext = value) } }
    fun onTogglePasswordVisibility() {
        updateLogin { it.copy(passwordVisible = !it.passwordVisible) }
    }

    // Submits the login form. The form is read once, before launching, so edits made while the
    // request is running do not change what is sent.
    fun onSubmitLogin() {
        val login = mutable.value.login
        // Returns without any change when the form's canSubmit is false, which also stops a second
        // submit while one is in progress if canSubmit depends on submitting.
        if (!login.canSubmit) return
        // Marks the request as in progress and clears the previous error before the network call
        // starts.
        updateLogin { it.copy(submitting = true, error = null) }
        viewModelScope.launch {
            // On success the whole form returns to its defaults, which hides it and drops the
            // credentials. On failure only submitting and the error change, so the user can
            // correct the fields and retry.
            when (val result = auth.logIn(
                serverUrl = login.serverUrl,
                email = login.email,
                password = login.password,
                allowCleartext = login.allowCleartext,
            )) {
                is LoginResult.Success -> updateLogin { LoginFormState() }
                is LoginResult.Failed -> updateLogin {
                    // The message comes straight from the repository's failure result and is shown
                    // as the form error.
                    it.copy(submitting = false, error = result.message)
                }
            }
        }
    }

    // The sign-out hook runs only after logOut returns. If logOut throws, the coroutine ends
    // before the hook runs.
    fun onLogOut() {
        viewModelScope.launch {
            auth.logOut()
            onSignedOut()
        }
    }

    // The transform runs inside MutableStateFlow.update, which may call it more than once under
    // contention. It must therefore stay free of side effects, and it never loses an update from
    // the init collectors.
    private fun updateLogin(transform: (LoginFormState) -> LoginFormState) {
        mutable.update { it.copy(login = transform(it.login)) }
    }

    companion object {
        /** Manual wiring of the repository, theme controller and sign-out hook. */
        fun factory(context: Context): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // Only the application context reaches the view model, so the Activity that
                // supplied the context is not kept alive by it.
                val applicationContext = context.applicationContext
                SettingsViewModel(
                    auth = DataModule.authRepository(applicationContext),
                    theme = ThemeModule.themeController(applicationContext),
                    versionName = BuildConfig.VERSION_NAME,
                    versionCode = BuildConfig.VERSION_CODE,
                    // Clears the saved setup progress on sign-out.
                    onSignedOut = { SetupProgressStore(applicationContext).clear() },
                )
            }
        }
    }
}

/**
 * Opened in an external viewer by the settings actions below.
 */
private const val OPEN_FOOD_FACTS_URL = "https://fr.openfoodfacts.org"

/**
 * Wires every view model behind the settings screen and hands their states and
 * actions to [SettingsScreen].
 */
@Composable
fun SettingsRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    // Every view model factory below is keyed on this context, so a new context rebuilds the
    // factories.
    val context = LocalContext.current
    // Remembered so the repository lookup is not repeated on each recomposition.
    val repository = remember(context) { ServiceLocator.syncRepository(context.applicationContext) }
    // viewModel returns the instance already stored for the current owner; the factory is used
    // only the first time, so later factory changes do not replace it.
    val mainViewModel: MainViewModel = viewModel(
        factory = remember(repository, context) {
            MainViewModel.factory(
                repository,
                healthDataPreferences = SyncModule.healthDataPreferences(context.applicationContext),
                healthLocalStore = SyncModule.healthLocalStore(context.applicationContext),
                sessionReset = UpdateModule.sessionReset(context.applicationContext),
            )
        },
    )
    val updateViewModel: UpdateViewModel = viewModel(
        factory = remember(context) { UpdateViewModel.factory(context.applicationContext) },
    )
    val settingsViewModel: SettingsViewModel = viewModel(
        factory = remember(context) { SettingsViewModel.factory(context.applicationContext) },
    )
    val targetsViewModel: NutritionTargetsViewModel = viewModel(
        factory = remember(context) { NutritionTargetsViewModel.factory(context.applicationContext) },
    )
    val calorieViewModel: CalorieRangeViewModel = viewModel(
        factory = remember(context) { CalorieRangeViewModel.factory(context.applicationContext) },
    )
    val healthViewModel: HealthSettingsViewModel = viewModel(
        factory = remember(context) { HealthSettingsViewModel.factory(context.applicationContext) },
    )
    val deviceKeysViewModel: DeviceKeysViewModel = viewModel(
        factory = remember(context) { DeviceKeysViewModel.factory(context.applicationContext) },
    )

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so
    // background screens do not recompose.
    val mainState by mainViewModel.state.collectAsStateWithLifecycle()
    val settingsState by settingsViewModel.state.collectAsStateWithLifecycle()
    val targetsState by targetsViewModel.state.collectAsStateWithLifecycle()
    val updateState by updateViewModel.state.collectAsStateWithLifecycle()
    // The calorie view model exposes two independent flows, one for the range settings and one for
    // the repair tool.
    val rangeState by calorieViewModel.rangeState.collectAsStateWithLifecycle()
    val repairState by calorieViewModel.repairState.collectAsStateWithLifecycle()
    val healthState by healthViewModel.state.collectAsStateWithLifecycle()
    val deviceKeysState by deviceKeysViewModel.state.collectAsStateWithLifecycle()

    // Default label for a new device key: the phone model, or a generic name.
    val deviceName = remember { Build.MODEL?.takeIf { it.isNotBlank() } ?: "T\u00e9l\u00e9phone" }

    // The effect is keyed on the signal value, so each distinct signal is handled once. It is
    // acknowledged before the login screen replaces the back stack.
    mainState.sessionCleared?.let { signal ->
        LaunchedEffect(signal) {
            mainViewModel.onSessionClearedHandled(signal)
            nav.openLoginAndClear()
        }
    }

    // Runs on each ON_RESUME. The update and device keys view models are not refreshed here. The
    // pause block is empty because nothing started here needs undoing.
    LifecycleResumeEffect(Unit) {
        mainViewModel.onResume()
        settingsViewModel.onResume()
        targetsViewModel.onResume()
        calorieViewModel.onResume()
        healthViewModel.onResume()
        onPauseOrDispose { }
    }

    // The Health Connect permission result goes straight to the main view model.
    val permissionLauncher = rememberLauncherForActivityResult(
        PermissionController.createRequestPermissionResultContract(),
        mainViewModel::onPermissionsResult,
    )

    // Resolved during composition because stringResource cannot be called inside the click lambda.
    // It is a remember key, so a language change rebuilds the actions.
    val pasteEmptyMessage = stringResource(R.string.server_key_paste_empty)
    // Positional arguments must follow the MainActions constructor order. The later named
    // arguments route permission requests through the launcher above.
    val syncActions = remember(mainViewModel, context, pasteEmptyMessage) {
        MainActions(
            mainViewModel::onServerUrlChange,
            mainViewModel::onServerUrlFocusLost,
            mainViewModel::onDeviceKeyChange,
            mainViewModel::onDeviceKeyFocusLost,
            mainViewModel::onToggleKeyVisibility,
            {
                // A null or blank clipboard shows a toast and leaves the current device key
                // unchanged.
                val pasted = context.readClipboardText()
                if (!pasted.isNullOrBlank()) {
                    mainViewModel.onDeviceKeyChange(pasted)
                } else {
                    Toast.makeText(context, pasteEmptyMessage, Toast.LENGTH_SHORT).show()
                }
            },
            mainViewModel::onAllowCleartextChange,
            mainViewModel::onWifiOnlyChange,
            mainViewModel::onIntervalChange,
            mainViewModel::onHistoryDaysChange,
            mainViewModel::onToggleAdvanced,
            mainViewModel::onToggleServerField,
            mainViewModel::onTestConnection,
            mainViewModel::onSave,
            mainViewModel::onForgetConfiguration,
            onRequestAllPermissions = { permissionLauncher.launch(mainViewModel.allPermissionsToRequest()) },
            onEnableDataType = { type -> permissionLauncher.launch(mainViewModel.onEnableDataType(type)) },
            onDisableDataType = mainViewModel::onDisableDataType,
            onOpenOemSetting = { target -> context.startOemSettings(target) },
            onInstallHealthConnect = { context.openHealthConnectListing() },
            onOpenHealthConnect = { context.startOemSettings(OemSettingsTarget.HEALTH_CONNECT) },
            onOpenPrivacy = { context.startIntentSafely(Intent(context, PrivacyPolicyActivity::class.java)) },
            onMessageShown = mainViewModel::onMessageShown,
        )
    }

    // Positional, in SettingsActions constructor order. The last two entries open the privacy
    // activity and the Open Food Facts site instead of calling the view model.
    val settingsActions = remember(settingsViewModel, nav, context) {
        SettingsActions(
            settingsViewModel::onSelectTheme,
            settingsViewModel::onShowLogin,
            settingsViewModel::onDismissLogin,
            settingsViewModel::onEmailChange,
            settingsViewModel::onPasswordChange,
            settingsViewModel::onLoginServerUrlChange,
            settingsViewModel::onAllowCleartextChange,
            settingsViewModel::onTogglePasswordVisibility,
            settingsViewModel::onSubmitLogin,
            settingsViewModel::onLogOut,
            nav::openSyncSettings,
            nav::openCookingCatchup,
            { context.startIntentSafely(Intent(context, PrivacyPolicyActivity::class.java)) },
            { openUrl(context, OPEN_FOOD_FACTS_URL) },
        )
    }

    // Keyed only on the view model because none of these callbacks capture the context.
    val targetsActions = remember(targetsViewModel) {
        NutritionTargetsActions(
            targetsViewModel::onRetry,
            targetsViewModel::onModeChange,
            targetsViewModel::onDraftChange,
            targetsViewModel::onBackToAutomatic,
            targetsViewModel::onCalculate,
            targetsViewModel::onSave,
            targetsViewModel::onDiscard,
        )
    }

    // The downloads callback captures the context, so the context is part of the key.
    val updateActions = remember(updateViewModel, context) {
        UpdateActions(
            updateViewModel::onCheckNow,
            updateViewModel::onAutomaticChecksChange,
            onOpenDownloadsPage = { updateViewModel.onOpenDownloadsPage(context) },
        )
    }

    // Keyed only on the calorie view model because none of these callbacks capture the context.
    val calorieActions = remember(calorieViewModel) {
        CalorieRangeActions(
            calorieViewModel::onPrecisionChange,
            calorieViewModel::onPrecisionCommit,
            calorieViewModel::onFollowsActivityChange,
            calorieViewModel::onSelectRepairPeriod,
            calorieViewModel::onCheckSuspects,
            calorieViewModel::onRepair,
        )
    }

    val healthActions = remember(healthViewModel) {
        HealthSettingsActions(
            SetupActions(
                onHeightChange = healthViewModel::onHeightChange,
                onSexChange = healthViewModel::onSexChange,
                onBirthdateChange = healthViewModel::onBirthdateChange,
                onActivityLevelChange = healthViewModel::onActivityLevelChange,
                onGoalModeChange = healthViewModel::onGoalModeChange,
                onCurrentWeightChange = healthViewModel::onCurrentWeightChange,
                onTargetWeightChange = healthViewModel::onTargetWeightChange,
                onWeeklyRateChange = healthViewModel::onWeeklyRateChange,
                onTargetDateChange = healthViewModel::onTargetDateChange,
                onRecordWeighInChange = healthViewModel::onRecordWeighInChange,
                onBmrMethodChange = healthViewModel::onBmrMethodChange,
                onCheatDayModeChange = healthViewModel::onCheatModeChange,
                onCheatDayKcalChange = healthViewModel::onCheatKcalChange,
            ),
            healthViewModel::onEditProfile,
            healthViewModel::onCancelProfile,
            healthViewModel::onSaveProfile,
            healthViewModel::onEditGoal,
            healthViewModel::onCancelGoal,
            healthViewModel::onSaveGoal,
            healthViewModel::onSaveCheatDay,
            healthViewModel::onDeclarePhysiological,
            healthViewModel::onCancelPhysiological,
            healthViewModel::onSavePhysiological,
            healthViewModel::onEndPhysiological,
            healthViewModel::onLastPeriodChange,
            healthViewModel::onDueDateChange,
            healthViewModel::onChildBirthdateChange,
            healthViewModel::onFeedingModeChange,
            healthViewModel::onExpressedMilkChange,
        )
    }

    // Positional, in SettingsScreen parameter order. The health and device key sections are passed
    // as composable slots. The screen supplies onKeyCreated, which reaches onCreate, and the
    // DeviceKeysActions built inside that slot is not remembered.
    SettingsScreen(
        settingsState,
        settingsActions,
        mainState,
        syncActions,
        modifier,
        targetsState,
        targetsActions,
        updateState,
        updateActions,
        rangeState,
        repairState,
        calorieActions,
        { HealthSettingsCards(healthState, healthActions) },
        { onKeyCreated ->
            DeviceKeysCard(
                deviceKeysState,
                DeviceKeysActions(
                    deviceKeysViewModel::onToggleExpanded,
                    { name -> deviceKeysViewModel.onCreate(name, onKeyCreated) },
                    deviceKeysViewModel::onAskRevoke,
                    deviceKeysViewModel::onCancelRevoke,
                    deviceKeysViewModel::onConfirmRevoke,
                    deviceKeysViewModel::onDismissCreated,
                ),
                deviceName,
            )
        },
        nav::openSetup,
    )

    // Resolved here because the effect body below cannot call stringResource.
    val savedMessage = stringResource(R.string.targets_saved)
    val saveFailedMessage = stringResource(R.string.targets_save_failed)
    // Keyed on the message id, so each message shows one toast even across recompositions.
    // onMessageShown then clears it.
    targetsState.message?.let { message ->
        LaunchedEffect(message.id) {
            // For example, a failed save with literal null shows the generic failure text, while a
            // failed save with a literal shows that literal instead.
            val text = if (message.savedSuccessfully) savedMessage else message.literal ?: saveFailedMessage
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            targetsViewModel.onMessageShown()
        }
    }
}

/** First clipboard item as text, or null when the clipboard is unavailable or empty. */
private fun Context.readClipboardText(): String? {
    // Every early return below yields null: no clipboard service, no primary clip, or a clip with
    // zero items.
    val clipboard = ContextCompat.getSystemService(this, ClipboardManager::class.java) ?: return null
    val clip = clipboard.primaryClip ?: return null
    if (clip.itemCount == 0) return null
    // coerceToText turns a non-text item, such as a URI or an intent, into its text form; only the
    // first item is read.
    return clip.getItemAt(0).coerceToText(this)?.toString()
}
