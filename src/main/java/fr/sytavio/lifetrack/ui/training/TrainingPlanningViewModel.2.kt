package fr.sytavio.lifetrack.ui.training

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.settings.startIntentSafely

/**
 * Point d'entrée de l'écran de planification : construit le ViewModel, relie la plateforme de rappels
 * à la demande de permission de notification et rafraîchit l'état à chaque reprise.
 */
@Composable
fun TrainingPlanningRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // Both the platform and the factory use the application context, so neither holds on to the
    // Activity.
    val platform = remember(context) { AndroidReminderPlatform(context.applicationContext) }
    val factory = remember(context, platform) {
        viewModelFactory {
            initializer {
                TrainingPlanningViewModel(
                    DataModule.trainingPlanningRepository(context.applicationContext),
                    platform,
                )
            }
        }
    }
    // The factory is only used on first creation; later compositions get the instance already in
    // the store.
    val viewModel: TrainingPlanningViewModel = viewModel(factory = factory)
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The state is refreshed whether the permission was granted or refused.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        viewModel.onResume()
    }
    // Used as a one-time effect: attach runs once per platform and launcher pair, not on every
    // recomposition.
    remember(platform, launcher) {
        // La permission POST_NOTIFICATIONS n'existe qu'à partir d'Android 13.
        platform.attach {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launcher.launch("android.permission.POST_NOTIFICATIONS")
            }
        }
        platform
    }
    // Every resume refreshes the state, which picks up changes made in system settings; pause has
    // nothing to undo.
    LifecycleResumeEffect(Unit) {
        viewModel.onResume()
        onPauseOrDispose { }
    }
    // Remembered so the screen receives the same action lambdas across recompositions.
    val actions = remember(viewModel, context) {
        viewModel.actions(
            onOpenNotificationSettings = { openNotificationSettings(context) },
            onOpenExactAlarmSettings = { openExactAlarmSettings(context) },
        )
    }
    TrainingPlanningScreen(
        state,
        actions,
        modifier,
        remember(nav) { nav::openTrainingProgram },
        remember(nav) { nav::openTrainingLive },
    )
}

private fun TrainingPlanningViewModel.actions(
    onOpenNotificationSettings: () -> Unit,
    onOpenExactAlarmSettings: () -> Unit,
): TrainingPlanningActions = TrainingPlanningActions(
    ::refresh,
    ::onWeekdayToggled,
    ::onWeekdaysCleared,
    ::onAvailabilitySave,
    ::onRemindersEnabled,
    ::onLeadDaysChosen,
    ::onTimePickerOpened,
    ::onTimePickerDismissed,
    ::onTimeChosen,
    ::onNoticeShown,
    onOpenNotificationSettings,
    onOpenExactAlarmSettings,
)

/** Ouvre les réglages de notification de l'application, ou à défaut sa fiche système. */
private fun openNotificationSettings(context: Context) {
    val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
        .putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
    // If the notification settings screen cannot be opened, the app details screen is tried
    // instead.
    if (!context.startIntentSafely(intent)) {
        context.startIntentSafely(appDetails(context))
    }
}

/** Ouvre l'autorisation des alarmes exactes (Android 12+), ou à défaut la fiche système. */
private fun openExactAlarmSettings(context: Context) {
    // Below Android 12 this does nothing, since exact alarms need no user grant there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val intent = Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
            .setData(Uri.fromParts("package", context.packageName, null))
        if (!context.startIntentSafely(intent)) {
            context.startIntentSafely(appDetails(context))
        }
    }
}

private fun appDetails(context: Context): Intent =
    Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        .setData(Uri.fromParts("package", context.packageName, null))
