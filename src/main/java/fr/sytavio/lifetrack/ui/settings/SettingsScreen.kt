/*
 * Builds the settings page as a scrolling column of cards, with a snackbar laid over its bottom
 * edge. SettingsScreen feeds the sync, targets, calorie, update and caller-supplied cards into the
 * slot of SettingsContent. SettingsContent draws the theme and account cards before that slot and
 * the about card after it. SettingsContent holds only one piece of state of its own, the log-out
 * confirmation flag. Every other change leaves through an action callback and comes back as new
 * state, including the login form and whether its dialog is visible.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.main.cards.DataTypesCard
import fr.sytavio.lifetrack.ui.main.cards.PermissionsCard
import fr.sytavio.lifetrack.ui.main.cards.ReliabilityCard
import fr.sytavio.lifetrack.ui.main.cards.ServerCard
import fr.sytavio.lifetrack.ui.targets.NutritionTargetsActions
import fr.sytavio.lifetrack.ui.targets.NutritionTargetsSection
import fr.sytavio.lifetrack.ui.targets.NutritionTargetsUiState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.ThemeMode
import fr.sytavio.lifetrack.ui.update.UpdateActions
import fr.sytavio.lifetrack.ui.update.UpdateCard
import fr.sytavio.lifetrack.ui.update.UpdateUiState

/**
 * The settings page: theme, account, the server and Health Connect cards, nutrition targets,
 * calorie range and workout repair, the health cards, device keys, updates, setup and links.
 * Server messages surface in a snackbar and are reported back once shown.
 */
@Composable
fun SettingsScreen(
    state: SettingsUiState,
    actions: SettingsActions,
    syncState: MainUiState,
    syncActions: MainActions,
    modifier: Modifier = Modifier,
    targetsState: NutritionTargetsUiState = NutritionTargetsUiState(),
    targetsActions: NutritionTargetsActions = NutritionTargetsActions.NoOp,
    updateState: UpdateUiState = UpdateUiState(),
    updateActions: UpdateActions = UpdateActions.NoOp,
    rangeState: CalorieRangeUiState = CalorieRangeUiState(),
    repairState: WorkoutRepairUiState = WorkoutRepairUiState(),
    calorieActions: CalorieRangeActions = CalorieRangeActions.NoOp,
    healthCards: @Composable () -> Unit = {},
    deviceKeysCard: @Composable (onKeyCreated: (String) -> Unit) -> Unit = {},
    onOpenSetup: () -> Unit = {},
) {
    // Remembered so that a snackbar already queued or showing survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // A message stays non-null until the caller clears it after onMessageShown, so every
    // recomposition in between passes through this branch.
    val message = syncState.transientMessage
    if (message != null) {
        // The text is resolved here because stringResource can only be called during composition,
        // not inside the effect's coroutine.
        val text = if (message.formatArg != null) {
            stringResource(message.textRes, message.formatArg)
        } else {
            stringResource(message.textRes)
        }
        // Keyed on the id, so recomposing with the same message does not queue it twice. A new id
        // cancels the previous effect before that effect reports its own message as shown.
        LaunchedEffect(message.id) {
            // showSnackbar suspends until the snackbar is dismissed or times out. If the screen
            // leaves composition first, the effect is cancelled and onMessageShown never runs, so
            // the message is still pending and shows again when the screen returns.
            snackbarHostState.showSnackbar(text)
            syncActions.onMessageShown(message.id)
        }
    }
    // The Box lets the snackbar float over the scrolling column instead of taking a place in it.
    Box(modifier = modifier.fillMaxSize()) {
        // These cards run inside the column's scope, between the account card and the about card,
        // in exactly this order.
        SettingsContent(state = state, actions = actions) {
            // The four sync cards read the same syncState and share one set of sync actions.
            ServerCard(syncState, syncActions)
            PermissionsCard(syncState, syncActions)
            DataTypesCard(syncState, syncActions)
            ReliabilityCard(syncState, syncActions)
            NutritionTargetsSection(targetsState, targetsActions)
            // The calorie range card and the workout repair card share the single calorieActions
            // instance.
            CalorieRangeCard(rangeState, calorieActions)
            WorkoutRepairCard(repairState, calorieActions)
            // Caller-supplied content that draws nothing unless it is provided.
            healthCards()
            // A new key goes straight into the server form, ready to be saved.
            deviceKeysCard(syncActions.onDeviceKeyChange)
            UpdateCard(updateState, updateActions)
            ReopenSetupCard(onOpenSetup)
        }
        // A fresh Modifier is used here, because the caller's modifier already sizes the Box.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * The settings-own cards (theme, account, links, about) around [cards], plus the login dialog
 * and the log-out confirmation.
 */
@Composable
fun SettingsContent(
    state: SettingsUiState,
    modifier: Modifier = Modifier,
    actions: SettingsActions = SettingsActions.NoOp,
    cards: @Composable ColumnScope.() -> Unit = {},
) {
    // Saveable, so an open confirmation survives a configuration change. The flag is kept locally
    // because nothing outside this composable needs it.
    var confirmLogout by rememberSaveable { mutableStateOf(false) }
    // The padding comes after verticalScroll, so it belongs to the scrolled content. The large
    // bottom space is reached by scrolling past the last card rather than cutting into the
    // viewport.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(top = LifeTrackSpacing.small, bottom = LifeTrackSpacing.huge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.betweenCards),
    ) {
        // The theme choice is applied only through onSelectTheme; the chip shows as selected once
        // the new mode comes back in state.
        SectionCard(R.string.settings_theme_title) {
            Help(stringResource(R.string.settings_theme_help))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                // One chip per enum entry, in declaration order. Because themeMode always equals
                // exactly one entry, exactly one chip is selected.
                ThemeMode.entries.forEach { mode ->
                    FilterChip(
                        selected = state.themeMode == mode,
                        onClick = { actions.onSelectTheme(mode) },
                        label = { Text(stringResource(mode.labelRes())) },
                    )
                }
            }
        }
        // The account card shows a status line, an optional notice, and at most one action button.
        SectionCard(R.string.settings_account_title) {
            val user = state.user
            Text(
                text = when {
                    // A known user takes precedence over device-key-only mode; for example, a
                    // signed-in user shows the logged-in label, then " : ", then the email.
                    user != null -> stringResource(R.string.settings_account_logged_in) + " : " + user.email
                    state.deviceKeyOnly -> stringResource(R.string.settings_account_device_key_only)
                    else -> stringResource(R.string.settings_account_logged_out)
                },
                style = MaterialTheme.typography.bodyLarge,
            )
            (state.accountError ?: state.loggedOutMessage)?.let { Help(it) }
            // The button follows isLoggedIn rather than whether user is null. Log out does not act
            // at once; it only opens the confirmation dialog below.
            if (state.isLoggedIn) {
                OutlinedButton(
                    onClick = { confirmLogout = true },
                    content = SettingsScreenComposableSingletons.accountLogoutOutlinedButton,
                )
            } else if (!state.accountUnknown) {
                // When the account state is unknown and the user is not logged in, neither the
                // explanation nor any button is shown.
                Help(stringResource(R.string.settings_login_explain))
                Button(onClick = actions.onShowLogin, content = SettingsScreenComposableSingletons.accountLoginButton)
            }
        }
        // The slot runs in this Column's scope, so the caller's cards get the same spacing between
        // cards as the built-in ones.
        cards()
        SectionCard(R.string.settings_about_title) {
            TextButton(onClick = actions.onOpenSyncSettings) { Text(stringResource(R.string.screen_sync_settings_title)) }
            TextButton(onClick = actions.onOpenCookingCatchup) { Text(stringResource(R.string.catchup_title)) }
            TextButton(onClick = actions.onOpenPrivacy, content = SettingsScreenComposableSingletons.aboutPrivacy)
            Help(stringResource(R.string.settings_about_odbl))
            TextButton(onClick = actions.onOpenOpenFoodFacts, content = SettingsScreenComposableSingletons.aboutOdblLink)
            // The version line reads as the label, the name and then the code in parentheses, for
            // example "… 1.4.0 (40)".
            Help(stringResource(R.string.settings_about_version) + " " + state.versionName + " (" + state.versionCode + ")")
        }
    }

    // The dialog sits outside the Column, so it is not part of the scrolled content. Confirming
    // clears the flag before calling onLogOut, while dismissing and cancelling only clear it.
    if (confirmLogout) {
        AlertDialog(
            onDismissRequest = { confirmLogout = false },
            title = SettingsScreenComposableSingletons.logoutConfirmTitle,
            text = SettingsScreenComposableSingletons.logoutConfirmBody,
            confirmButton = {
                TextButton(
                    onClick = { confirmLogout = false; actions.onLogOut() },
                    content = SettingsScreenComposableSingletons.accountLogoutTextButton,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { confirmLogout = false },
                    content = SettingsScreenComposableSingletons.cancelTextButtonInDialog,
                )
            },
        )
    }
    // Visibility comes entirely from state: the dialog closes only once onDismissLogin or a
    // finished login updates state.login.
    if (state.login.visible) LoginDialog(state.login, actions)
}

/**
 * A stateless form: each field shows its value from the form state and reports edits through
 * actions, so typed text appears only after the caller writes it back.
 */
@Composable
private fun LoginDialog(form: LoginFormState, actions: SettingsActions) {
    AlertDialog(
        onDismissRequest = actions.onDismissLogin,
        title = SettingsScreenComposableSingletons.loginTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                // The email keyboard type only changes the on-screen keyboard; it does not check
                // the text.
                OutlinedTextField(
                    value = form.email,
                    onValueChange = actions.onEmailChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = SettingsScreenComposableSingletons.loginEmail,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                // The text is masked unless form.passwordVisible is true.
                OutlinedTextField(
                    value = form.password,
                    onValueChange = actions.onPasswordChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = SettingsScreenComposableSingletons.loginPassword,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    visualTransformation = if (form.passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                )
                // The server URL is kept separately in the login form and is edited through its
                // own callback.
                OutlinedTextField(
                    value = form.serverUrl,
                    onValueChange = actions.onLoginServerUrlChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = SettingsScreenComposableSingletons.loginServer,
                    supportingText = SettingsScreenComposableSingletons.loginServerHelp,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                )
                // The cleartext switch is grouped with its label and explanation in an inner
                // Column, so the outer Column's spacing does not separate them.
                Column {
                    Text(stringResource(R.string.settings_login_cleartext), style = MaterialTheme.typography.bodyMedium)
                    Help(stringResource(R.string.settings_login_cleartext_help))
                    Switch(checked = form.allowCleartext, onCheckedChange = actions.onAllowCleartextChange)
                }
                // An error is shown in the error colour only while form.error is non-null.
                form.error?.let {
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = actions.onSubmitLogin, enabled = form.canSubmit) {
                // canSubmit alone decides whether the button is enabled; the label changes while a
                // submission is running.
                Text(stringResource(if (form.submitting) R.string.settings_login_running else R.string.settings_login_submit))
            }
        },
        dismissButton = {
            TextButton(onClick = actions.onDismissLogin, content = SettingsScreenComposableSingletons.cancelTextButton)
        },
    )
}

/**
 * Small, secondary-coloured text used for every explanation and notice on this page.
 */
@Composable
private fun Help(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * The when covers every ThemeMode entry with no else branch, so adding a mode stops compilation
 * until it is given a label here.
 */
private fun ThemeMode.labelRes(): Int = when (this) {
    ThemeMode.SYSTEM -> R.string.theme_mode_system
    ThemeMode.LIGHT -> R.string.theme_mode_light
    ThemeMode.DARK -> R.string.theme_mode_dark
}
