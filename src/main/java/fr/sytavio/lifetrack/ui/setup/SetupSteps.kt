/*
 * Composables for the steps of a setup flow: account, body profile, goal, calorie targets, and
 * green-zone precision with cheat days. Each step takes an immutable form state and a SetupActions
 * holder of callbacks. It reads every shown value from the state and sends each edit back through
 * the matching callback, so the caller owning the state decides what changes. Steps stack their
 * content in StepColumn and share small private builders for labels, help text, errors, number
 * fields, switch rows and radio rows. BmrMethodPicker and CheatDayPicker take plain values and
 * lambdas rather than a form state.
 */
package fr.sytavio.lifetrack.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.calorierange.CheatDayMode
import fr.sytavio.lifetrack.data.goal.GoalMode
import fr.sytavio.lifetrack.data.profile.ActivityLevel
import fr.sytavio.lifetrack.data.profile.BmrMethod
import fr.sytavio.lifetrack.data.profile.Sex
import fr.sytavio.lifetrack.data.targets.BmrMethodOption
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.settings.LoginFormState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import kotlin.math.roundToInt

/** Étape 1 : connexion au compte, avec le serveur à changer au besoin. */
@Composable
internal fun AccountStep(form: LoginFormState, actions: SetupActions, modifier: Modifier = Modifier) {
    // The whole step is one full-width column with small spacing between children; any modifier
    // from the caller is applied before fillMaxWidth.
    StepColumn(modifier) {
        Help(stringResource(R.string.setup_account_intro))
        // The fields are controlled: the value comes from form and onValueChange only forwards to
        // actions, so typed text appears only once the caller puts it back into form.
        OutlinedTextField(
            value = form.email,
            onValueChange = actions.onEmailChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.setup_account_email)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        // passwordVisible drives both the masking and the trailing icon. While the text is visible
        // the icon shows the crossed-out eye, and while it is masked the open eye.
        OutlinedTextField(
            value = form.password,
            onValueChange = actions.onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.setup_account_password)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = if (form.passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = actions.onTogglePasswordVisibility) {
                    Icon(
                        if (form.passwordVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = stringResource(R.string.setup_account_password),
                    )
                }
            },
        )
        // With serverFieldVisible false, the server URL is only shown as text next to a button.
        // The edit field and the cleartext switch appear once the caller flips the flag in
        // response to onToggleServerField.
        if (form.serverFieldVisible) {
            OutlinedTextField(
                value = form.serverUrl,
                onValueChange = actions.onServerUrlChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.setup_account_server)) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            )
            SwitchRow(
                label = stringResource(R.string.setup_account_cleartext),
                help = stringResource(R.string.setup_account_cleartext_help),
                checked = form.allowCleartext,
                onChange = actions.onAllowCleartextChange,
            )
        } else {
            // The label and the URL are joined with a spaced colon, as in the other labels of this
            // file.
            Help(stringResource(R.string.setup_account_server_current) + " : " + form.serverUrl)
            TextButton(onClick = actions.onToggleServerField) {
                Text(stringResource(R.string.setup_account_server_toggle))
            }
        }
        // submitting and error are checked separately, so the progress line and an error message
        // can both show at once.
        if (form.submitting) Help(stringResource(R.string.setup_account_running))
        form.error?.let { ErrorText(it) }
    }
}

/** Étape 2 : taille, sexe, date de naissance et niveau d'activité. */
@Composable
internal fun ProfileStep(form: ProfileFormState, actions: SetupActions, modifier: Modifier = Modifier) {
    StepColumn(modifier) {
        Help(stringResource(R.string.setup_profile_intro))
        // The height text stays editable whatever it holds; hasUnreadableHeight only swaps the
        // hint under the field for the error and marks the field in error (see NumberField).
        NumberField(
            value = form.heightCm,
            onChange = actions.onHeightChange,
            label = stringResource(R.string.setup_profile_height),
            hint = stringResource(R.string.setup_profile_height_hint),
            error = stringResource(R.string.setup_profile_height_unreadable).takeIf { form.hasUnreadableHeight },
        )
        Label(stringResource(R.string.setup_profile_sex))
        // One chip per Sex entry, selected by equality with form.sex, so when form.sex matches no
        // entry no chip is selected. A click only reports the chosen value.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            Sex.entries.forEach { sex ->
                FilterChip(
                    selected = form.sex == sex,
                    onClick = { actions.onSexChange(sex) },
                    label = { Text(stringResource(sex.labelRes())) },
                )
            }
        }
        Help(stringResource(R.string.setup_profile_sex_help))
        // The birthdate is kept as raw text with a numeric keyboard, and the placeholder shows the
        // expected form. The unreadable message is the only supporting text, since this field has
        // no hint.
        OutlinedTextField(
            value = form.birthdate,
            onValueChange = actions.onBirthdateChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.setup_profile_birthdate)) },
            placeholder = { Text(stringResource(R.string.setup_profile_birthdate_hint)) },
            singleLine = true,
            isError = form.hasUnreadableBirthdate,
            supportingText = if (form.hasUnreadableBirthdate) {
                { Text(stringResource(R.string.setup_profile_birthdate_unreadable)) }
            } else {
                null
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        )
        Label(stringResource(R.string.setup_profile_activity))
        // selectableGroup groups the radio rows for accessibility services, so they are presented
        // as one set of exclusive choices.
        Column(Modifier.selectableGroup()) {
            ActivityLevel.entries.forEach { level ->
                RadioRow(
                    label = stringResource(level.labelRes()),
                    selected = form.activityLevel == level,
                    onClick = { actions.onActivityLevelChange(level) },
                )
            }
        }
        Help(stringResource(R.string.setup_profile_activity_help))
    }
}

/** Étape 3 : type d'objectif, poids actuel si aucun n'est connu, poids visé et rythme ou date. */
@Composable
internal fun GoalStep(form: GoalFormState, actions: SetupActions, modifier: Modifier = Modifier) {
    StepColumn(modifier) {
        Help(stringResource(R.string.setup_goal_intro))
        Label(stringResource(R.string.setup_goal_mode))
        Column(Modifier.selectableGroup()) {
            // Every goal mode gets a row with its label and help text, taken from resources
            // through the enum's own mappings.
            GoalMode.entries.forEach { mode ->
                RadioRow(
                    label = stringResource(mode.labelRes()),
                    help = stringResource(mode.helpRes()),
                    selected = form.mode == mode,
                    onClick = { actions.onGoalModeChange(mode) },
                )
            }
        }
        // needsWeight shows or hides the current weight field and the weigh-in checkbox together.
        if (form.needsWeight) {
            NumberField(
                value = form.currentWeight,
                onChange = actions.onCurrentWeightChange,
                label = stringResource(R.string.setup_goal_current_weight),
                hint = stringResource(R.string.setup_goal_current_weight_help),
            )
            // The whole row is toggleable, so a tap on the text flips the box too. The Checkbox
            // gets a null onCheckedChange so it does not take a click of its own, and the row
            // stays one touch target.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(form.recordWeighIn, role = Role.Checkbox, onValueChange = actions.onRecordWeighInChange),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(checked = form.recordWeighIn, onCheckedChange = null)
                Text(stringResource(R.string.setup_goal_record_weigh_in), style = MaterialTheme.typography.bodyMedium)
            }
        }
        NumberField(
            value = form.targetWeight,
            onChange = actions.onTargetWeightChange,
            label = stringResource(R.string.setup_goal_target_weight),
        )
        // Only the weekly rate and target date modes add a field under the target weight; any
        // other mode shows the target weight alone.
        when (form.mode) {
            // The rate field overrides NumberField's decimal keyboard with a text keyboard.
            GoalMode.WEEKLY_RATE -> NumberField(
                value = form.weeklyRate,
                onChange = actions.onWeeklyRateChange,
                label = stringResource(R.string.setup_goal_rate),
                hint = stringResource(R.string.setup_goal_rate_help),
                keyboard = KeyboardType.Text,
            )
            // The date field follows the birthdate field: raw text, a placeholder for the format,
            // and a message only when hasUnreadableDate is set.
            GoalMode.TARGET_DATE -> OutlinedTextField(
                value = form.targetDate,
                onValueChange = actions.onTargetDateChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.setup_goal_date)) },
                placeholder = { Text(stringResource(R.string.setup_goal_date_hint)) },
                singleLine = true,
                isError = form.hasUnreadableDate,
                supportingText = if (form.hasUnreadableDate) {
                    { Text(stringResource(R.string.setup_goal_date_unreadable)) }
                } else {
                    null
                },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            else -> Unit
        }
    }
}

/** Étape 4 : suggestion de calories, méthode du métabolisme de repos et cible manuelle. */
@Composable
internal fun TargetsStep(form: SetupTargetsFormState, actions: SetupActions, modifier: Modifier = Modifier) {
    StepColumn(modifier) {
        Help(stringResource(R.string.setup_targets_intro))
        Label(stringResource(R.string.setup_targets_suggestion))
        // The branches are checked in order, so while calculating is true the progress text
        // replaces any suggestion already in the state. With no suggestion and no calculation, the
        // fallback text shows.
        when {
            form.calculating -> Help(stringResource(R.string.setup_targets_calculating))
            form.suggestedKcal != null -> {
                Text(
                    LifeTrackFormat.integer(form.suggestedKcal) + " " + stringResource(R.string.unit_kcal_per_day),
                    style = MaterialTheme.typography.titleMedium,
                )
                // A null or blank suggestion label adds no line.
                form.suggestionLabel?.takeIf { it.isNotBlank() }?.let { Help(it) }
            }
            else -> Help(stringResource(R.string.setup_targets_suggestion_none))
        }
        // The picker builds its own StepColumn, which nests inside this one and brings its own
        // title and intro.
        BmrMethodPicker(methods = form.methods, selected = form.selectedMethod, onChange = actions.onBmrMethodChange)
        NumberField(
            value = form.manualKcal,
            onChange = actions.onManualCalorieChange,
            label = stringResource(R.string.setup_targets_manual),
            hint = stringResource(R.string.setup_targets_manual_help),
            error = stringResource(R.string.setup_targets_manual_unreadable).takeIf { form.hasUnreadableManual },
        )
    }
}

/** Étape 5 : largeur de la zone verte et jours plaisir. */
@Composable
internal fun PrecisionStep(form: PrecisionFormState, actions: SetupActions, modifier: Modifier = Modifier) {
    StepColumn(modifier) {
        Help(stringResource(R.string.setup_precision_intro))
        // The blocked flag shows an error and disables the slider below; the cheat-day picker
        // further down stays usable either way.
        if (form.blockedByMissingProfile) ErrorText(stringResource(R.string.setup_precision_blocked))
        val settings = form.settings
        Label(stringResource(R.string.setup_precision_value) + " : ± " + LifeTrackFormat.decimal(form.effectivePrecision, 1) + " %")
        // One slider notch per settings step between the bounds.
        val notches = (((settings.range.endInclusive - settings.range.start) / settings.stepPct).roundToInt() - 1)
            .coerceAtLeast(0)
        // Slider's steps counts the stops strictly between the two ends, hence the minus one. With
        // a range of 5 to 20 and stepPct 2.5, there are 6 intervals, giving 5 inner stops. A range
        // narrower than one step gives 0, which makes the slider continuous. The state value is
        // clamped so an out-of-range precision puts the thumb at the nearest end, and the float
        // the slider reports is passed back as a Double.
        Slider(
            value = form.effectivePrecision.toFloat().coerceIn(settings.range),
            onValueChange = { actions.onPrecisionChange(it.toDouble()) },
            valueRange = settings.range,
            steps = notches,
            enabled = !form.blockedByMissingProfile,
        )
        // greenBand may be null, for instance when no calorie figure is known; otherwise its first
        // and last values are shown as the low and high bounds in whole kilocalories.
        val band = form.greenBand
        if (band != null) {
            Help(
                stringResource(R.string.setup_precision_preview) + " : " +
                    LifeTrackFormat.integer(band.first) + " – " + LifeTrackFormat.integer(band.last) + " " +
                    stringResource(R.string.unit_kcal),
            )
        } else {
            Help(stringResource(R.string.setup_precision_preview_none))
        }
        // effectiveMode drives the selected radio row, whether the extra-calorie field shows, and
        // whether it is flagged. The flag is on whenever the mode needs an amount and
        // parsedCheatKcal is null.
        val mode = form.effectiveMode
        CheatDayPicker(
            mode = mode,
            kcalText = form.cheatDayKcal,
            showsKcalField = mode.needsAmount,
            kcalError = mode.needsAmount && form.parsedCheatKcal == null,
            onModeChange = actions.onCheatDayModeChange,
            onKcalChange = actions.onCheatDayKcalChange,
        )
    }
}

/**
 * Choix de la formule du métabolisme de repos : une ligne par méthode avec ses valeurs ; une
 * méthode indisponible dit pourquoi et ne se choisit pas.
 */
@Composable
fun BmrMethodPicker(
    methods: List<BmrMethodOption>,
    selected: BmrMethod?,
    onChange: (BmrMethod) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The title and intro always show, even when there is nothing to choose.
    StepColumn(modifier) {
        Label(stringResource(R.string.setup_bmr_title))
        Help(stringResource(R.string.setup_bmr_intro))
        // With no methods, only a fallback line follows, and return@StepColumn leaves the content
        // lambda early so no radio group is built.
        if (methods.isEmpty()) {
            Help(stringResource(R.string.setup_bmr_fallback))
            return@StepColumn
        }
        // The unit text is read once, before the loop, and reused in every row's details.
        val kcal = stringResource(R.string.unit_kcal)
        Column(Modifier.selectableGroup()) {
            methods.forEach { option ->
                val details = if (option.available) {
                    listOfNotNull(
                        option.bmrKcal?.let { stringResource(R.string.setup_bmr_value) + " : " + LifeTrackFormat.integer(it) + " " + kcal },
                        option.tdeeKcal?.let { stringResource(R.string.setup_bmr_tdee) + " : " + LifeTrackFormat.integer(it) + " " + kcal },
                        option.label.takeIf { it.isNotBlank() },
                    ).joinToString("\n")
                } else {
                    // An unavailable method shows its own reason, or a generic message when it
                    // gives none.
                    option.unavailableReason ?: stringResource(R.string.setup_bmr_unavailable)
                }
                // enabled false greys the radio and makes the row ignore taps, so onChange is only
                // ever called with an available method.
                RadioRow(
                    label = option.name,
                    help = details,
                    selected = option.method == selected,
                    enabled = option.available,
                    onClick = { onChange(option.method) },
                )
            }
        }
    }
}

/** Mode des jours plaisir, et le supplément de calories quand le mode en demande un. */
@Composable
fun CheatDayPicker(
    mode: CheatDayMode,
    kcalText: String,
    showsKcalField: Boolean,
    kcalError: Boolean,
    onModeChange: (CheatDayMode) -> Unit,
    onKcalChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Same layout as the steps: a title, then one radio row per CheatDayMode entry.
    StepColumn(modifier) {
        Label(stringResource(R.string.setup_cheat_title))
        Column(Modifier.selectableGroup()) {
            CheatDayMode.entries.forEach { option ->
                RadioRow(
                    label = stringResource(option.labelRes()),
                    help = stringResource(option.helpRes()),
                    selected = option == mode,
                    onClick = { onModeChange(option) },
                )
            }
        }
        // The caller decides both whether the field shows and whether it is flagged. PrecisionStep
        // ties both to the mode's needsAmount.
        if (showsKcalField) {
            NumberField(
                value = kcalText,
                onChange = onKcalChange,
                label = stringResource(R.string.setup_cheat_kcal),
                error = stringResource(R.string.setup_cheat_kcal_required).takeIf { kcalError },
            )
        }
    }
}

/**
 * Shared column for steps and pickers: full width, with small spacing between children.
 */
@Composable
private fun StepColumn(modifier: Modifier, content: @Composable () -> Unit) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) { content() }
}

@Composable
private fun Label(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall)
}

/**
 * Secondary text in the small body style and the muted on-surface-variant color.
 */
@Composable
private fun Help(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/**
 * Error text in the theme's error color.
 */
@Composable
private fun ErrorText(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
}

/**
 * Single-line numeric text field; the keyboard defaults to decimal entry unless the caller passes
 * another type.
 */
@Composable
private fun NumberField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    hint: String? = null,
    error: String? = null,
    keyboard: KeyboardType = KeyboardType.Decimal,
) {
    // An error wins over the hint in the supporting slot and also sets isError. With neither, the
    // slot is null and no supporting line is drawn.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        isError = error != null,
        supportingText = (error ?: hint)?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
    )
}

/**
 * The whole row is the toggle, with the switch role for accessibility. The Switch gets a null
 * onCheckedChange so it adds no second click target.
 */
@Composable
private fun SwitchRow(label: String, help: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(checked, role = Role.Switch, onValueChange = onChange),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // weight(1f) gives the text all remaining width, pushing the switch to the end of the row.
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyMedium)
            Help(help)
        }
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun RadioRow(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    help: String? = null,
    enabled: Boolean = true,
) {
    // The row is the clickable element with the radio button role. enabled is passed both to the
    // row and to the button, so a disabled choice looks and acts disabled.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onClick)
            .padding(vertical = LifeTrackSpacing.tight),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        RadioButton(selected = selected, onClick = null, enabled = enabled)
        Column(Modifier.weight(1f)) {
            Text(label, style = MaterialTheme.typography.bodyMedium)
            // Null or blank help adds no line under the label.
            help?.takeIf { it.isNotBlank() }?.let { Help(it) }
        }
    }
}
