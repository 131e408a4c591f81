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
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.sync.OemSettingsTarget
import fr.sytavio.lifetrack.sync.SyncModule
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainViewModel
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.privacy.PrivacyPolicyActivity
import fr.sytavio.lifetrack.ui.setup.SetupActions
import fr.sytavio.lifetrack.ui.targets.NutritionTargetsActions
import fr.sytavio.lifetrack.ui.targets.NutritionTargetsViewModel
import fr.sytavio.lifetrack.ui.update.UpdateActions
import fr.sytavio.lifetrack.ui.update.UpdateViewModel
import fr.sytavio.lifetrack.update.UpdateModule

/**
 * This is opened through openUrl from the settings actions.
 */
private const val OPEN_FOOD_FACTS_URL = "https://fr.openfoodfacts.org"

/**
 * Wires every view model behind the settings screen and hands their states and
 * actions to [SettingsScreen].
 */
@Composable
fun SettingsRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The repository is built from the application context so the activity context is not held
    // beyond its lifetime. It is rebuilt only when the context changes.
    val repository = remember(context) { ServiceLocator.syncRepository(context.applicationContext) }
    // A factory is used only when the ViewModelStore has no instance yet. Later recompositions
    // reuse the stored view model, and a rebuilt factory is ignored.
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

    val mainState by mainViewModel.state.collectAsStateWithLifecycle()
    val settingsState by settingsViewModel.state.collectAsStateWithLifecycle()
    val targetsState by targetsViewModel.state.collectAsStateWithLifecycle()
    val updateState by updateViewModel.state.collectAsStateWithLifecycle()
    val rangeState by calorieViewModel.rangeState.collectAsStateWithLifecycle()
    val repairState by calorieViewModel.repairState.collectAsStateWithLifecycle()
    val healthState by healthViewModel.state.collectAsStateWithLifecycle()
    val deviceKeysState by deviceKeysViewModel.state.collectAsStateWithLifecycle()

    // Default label for a new device key: the phone model, or a generic name.
    val deviceName = remember { Build.MODEL?.takeIf { it.isNotBlank() } ?: "T\u00e9l\u00e9phone" }

    // The signal is consumed before navigating, so it is handled once. Keying the effect on the
    // signal lets a later, different signal run it again.
    mainState.sessionCleared?.let { signal ->
        LaunchedEffect(signal) {
            mainViewModel.onSessionClearedHandled(signal)
            nav.openLoginAndClear()
        }
    }

    // Every resume refreshes these view models, including the return from the Health Connect
    // permission screen or a system settings page opened from here. The update and device key view
    // models are not refreshed on resume.
    LifecycleResumeEffect(Unit) {
        mainViewModel.onResume()
        settingsViewModel.onResume()
        targetsViewModel.onResume()
        calorieViewModel.onResume()
        healthViewModel.onResume()
        // The effect must end with onPauseOrDispose. Nothing needs undoing on pause.
        onPauseOrDispose { }
    }

    // The contract returns the set of granted permissions, which goes to onPermissionsResult. Both
    // the request-all and the per-type actions below share this single launcher.
    val permissionLauncher = rememberLauncherForActivityResult(
        PermissionController.createRequestPermissionResultContract(),
        mainViewModel::onPermissionsResult,
    )

    // stringResource can only be called during composition, so the text is resolved here and
    // captured by the paste lambda. It is also a remember key, so a configuration change that
    // alters the text rebuilds the actions.
    val pasteEmptyMessage = stringResource(R.string.server_key_paste_empty)
    val syncActions = remember(mainViewModel, context, pasteEmptyMessage) {
        MainActions(
            mainViewModel::onServerUrlChange,
            mainViewModel::onServerUrlFocusLost,
            mainViewModel::onDeviceKeyChange,
            mainViewModel::onDeviceKeyFocusLost,
            mainViewModel::onToggleKeyVisibility,
            {
                // A blank or unreadable clipboard shows a toast and leaves the current key as it
                // is, rather than overwriting it with an empty value.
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
            onRequestPermissions = { permissionLauncher.launch(mainViewModel.allPermissionsToRequest()) },
            onEnableDataType = { type -> permissionLauncher.launch(mainViewModel.onEnableDataType(type)) },
            onDisableDataType = mainViewModel::onDisableDataType,
            onOpenOemSettings = { target -> context.startOemSettings(target) },
            onOpenHealthConnectListing = { context.openHealthConnectListing() },
            onOpenHealthConnectSettings = { context.startOemSettings(OemSettingsTarget.HEALTH_CONNECT) },
            onMessageShown = mainViewModel::onMessageShown,
        )
    }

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
            { context.openUrl(OPEN_FOOD_FACTS_URL) },
        )
    }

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

    val updateActions = remember(updateViewModel) {
        UpdateActions(
            updateViewModel::onCheckNow,
            updateViewModel::onAutomaticChecksChange,
        )
    }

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
                onCheatModeChange = healthViewModel::onCheatModeChange,
                onCheatKcalChange = healthViewModel::onCheatKcalChange,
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

    // The device key slot receives onKeyCreated from SettingsScreen and passes it to onCreate, so
    // the screen is told when a key has been created.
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
                    deviceKeysViewModel::onShowCreate,
                    { name -> deviceKeysViewModel.onCreate(name, onKeyCreated) },
                    deviceKeysViewModel::onRevoke,
                    deviceKeysViewModel::onDismissCreate,
                    deviceKeysViewModel::onDismissCreatedKey,
                    deviceKeysViewModel::onRetry,
                ),
                deviceName,
            )
        },
        nav::openSetup,
    )

    // These strings are resolved in composition because the effect body cannot call
    // stringResource.
    val savedMessage = stringResource(R.string.targets_saved)
    val saveFailedMessage = stringResource(R.string.targets_save_failed)
    // The effect is keyed on message.id rather than the text, so two messages with the same
    // wording each show a toast.
    targetsState.message?.let { message ->
        LaunchedEffect(message.id) {
            // A successful save always uses the saved text. A failure prefers the message's own
            // literal and falls back to the generic failure text when the literal is null.
            val text = if (message.savedSuccessfully) savedMessage else message.literal ?: saveFailedMessage
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
            // Clearing the message after the toast stops it from showing again on the next
            // recomposition.
            targetsViewModel.onMessageShown()
        }
    }
}

/** First clipboard item as text, or null when the clipboard is unavailable or empty. */
private fun Context.readClipboardText(): String? {
    // Returns null when the service is missing, the clipboard has no clip, or the clip holds zero
    // items.
    val clipboard = ContextCompat.getSystemService(this, ClipboardManager::class.java) ?: return null
    val clip = clipboard.primaryClip ?: return null
    if (clip.itemCount == 0) return null
    // coerceToText turns a URI or intent item into text, so non-text clips can still give a
    // string.
    return clip.getItemAt(0).coerceToText(this)?.toString()
}
