package fr.sytavio.lifetrack.ui.setup

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.navigation.LifeTrackNavigator
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.semanticColors

/**
 * Point d'entrée du parcours guidé de configuration.
 */
@Composable
fun SetupRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The factory is given the application context so the ViewModel never holds onto the Activity.
    // It is keyed on context so it is rebuilt only when that changes.
    val factory = remember(context) { SetupViewModel.factory(context.applicationContext) }
    // viewModel() returns the same instance across recompositions and configuration changes. The
    // factory is only used the first time.
    val model: SetupViewModel = viewModel(factory = factory)
    // Collection pauses while the lifecycle is below STARTED, so state changes made in the
    // background are only seen on return.
    val uiState by model.state.collectAsStateWithLifecycle()

    // Une fois le parcours terminé ou reporté, on le ferme.
    LaunchedEffect(uiState.finished, uiState.dismissed) {
        if (uiState.finished || uiState.dismissed) nav.closeSetup()
    }

    // Retour système : reculer d'une étape, ou reporter la fin du parcours depuis la première.
    BackHandler(enabled = !uiState.finished) {
        // The callback reads uiState through the State delegate, so it sees the step current at
        // the moment Back is pressed, not the one from composition. On the first step, previous()
        // is null and Back postpones the setup instead of leaving it silently.
        if (uiState.step.previous() != null) model.onBack() else model.onFinishLater()
    }

    // Ensemble d'actions stabilisé via la référence stable du ViewModel : l'état bouge à chaque
    // frappe, mais on ne recrée l'objet que si le ViewModel change.
    val actions = remember(model) {
        SetupActions(
            onNext = model::onSubmitStep,
            onBack = model::onBack,
            onSkip = model::onSkip,
            onFinishLater = model::onFinishLater,
            onEmailChange = model::onEmailChange,
            onPasswordChange = model::onPasswordChange,
            onServerUrlChange = model::onServerUrlChange,
            onToggleServerField = model::onToggleServerField,
            onAllowCleartextChange = model::onAllowCleartextChange,
            onTogglePasswordVisibility = model::onTogglePasswordVisibility,
            onHeightChange = model::onHeightChange,
            onSexChange = model::onSexChange,
            onBirthdateChange = model::onBirthdateChange,
            onActivityLevelChange = model::onActivityLevelChange,
            onGoalModeChange = model::onGoalModeChange,
            onCurrentWeightChange = model::onCurrentWeightChange,
            onTargetWeightChange = model::onTargetWeightChange,
            onWeeklyRateChange = model::onWeeklyRateChange,
            onTargetDateChange = model::onTargetDateChange,
            onRecordWeighInChange = model::onRecordWeighInChange,
            onBmrMethodChange = model::onBmrMethodChange,
            onManualCalorieChange = model::onManualCalorieChange,
            onPrecisionChange = model::onPrecisionChange,
            onCheatDayModeChange = model::onCheatDayModeChange,
            onCheatDayKcalChange = model::onCheatDayKcalChange,
        )
    }

    // Because actions keeps the same reference across recompositions, only uiState changes reach
    // SetupScreen.
    SetupScreen(state = uiState, actions = actions, modifier = modifier)
}

/**
 * Carte d'avertissement listant les informations manquantes du parcours guidé, avec les actions
 * Reprendre et Plus tard. N'affiche rien tant que la carte n'est pas visible.
 */
@Composable
fun SetupNoticeRoute(nav: LifeTrackNavigator, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val factory = remember(context) { SetupNoticeViewModel.factory(context.applicationContext) }
    val model: SetupNoticeViewModel = viewModel(factory = factory)
    val uiState by model.state.collectAsStateWithLifecycle()
    // Re-read on each return to the journal, so steps completed meanwhile drop off the card.
    LifecycleResumeEffect(model) {
        model.refresh()
        onPauseOrDispose {}
    }
    // This returns before any composable is emitted, so an invisible notice takes no space.
    if (!uiState.visible) return

    SectionCard(
        titleRes = R.string.setup_notice_title,
        modifier = modifier,
        icon = R.drawable.ic_info,
        accent = MaterialTheme.semanticColors.warning,
    ) {
        Explanation(R.string.setup_notice_intro)
        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            uiState.missing.forEach { step ->
                Text(text = stringResource(step.missingLabelRes()), style = MaterialTheme.typography.bodyMedium)
            }
        }
        // The same flag also hides « Plus tard » below, so this sentence appears exactly when the
        // card cannot be dismissed.
        if (uiState.hasMissingRequired) Explanation(R.string.setup_notice_required)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            // Resume is always offered, even when only optional information is missing.
            TextButton(onClick = nav::openSetup) { Text(stringResource(R.string.setup_notice_open)) }
            // « Plus tard » n'est proposé que si aucune information requise ne manque.
            val hasRequired = uiState.hasMissingRequired
            if (!hasRequired) {
                TextButton(onClick = model::onDismiss) { Text(stringResource(R.string.setup_later)) }
            }
        }
    }
}
