/*
 * Builds the health section of Settings as a series of cards for profile, weight goal, BMR method,
 * cheat day and an optional physiological state, followed by any error text. Each card only reads
 * one HealthSettingsUiState and reports user intent through HealthSettingsActions callbacks, so
 * the state holder owns every change. The profile, goal and physiological cards switch between a
 * read-only summary and an edit form based on flags in the state, and each edit form ends with the
 * shared EditFooter. While state.saving is true, most edit, declare, end and save buttons are
 * disabled.
 */
package fr.sytavio.lifetrack.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.physiological.FeedingMode
import fr.sytavio.lifetrack.data.physiological.PhysiologicalState
import fr.sytavio.lifetrack.data.physiological.PhysiologicalStateKind
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.setup.BmrMethodPicker
import fr.sytavio.lifetrack.ui.setup.CheatDayPicker
import fr.sytavio.lifetrack.ui.setup.GoalStep
import fr.sytavio.lifetrack.ui.setup.ProfileStep
import fr.sytavio.lifetrack.ui.setup.labelRes
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** Cartes santé de Paramètres. */
@Composable
internal fun HealthSettingsCards(state: HealthSettingsUiState, actions: HealthSettingsActions) {
    // The cards are emitted directly into the caller's layout with no container of their own, so
    // the call order here is the on-screen order and the caller supplies the column and spacing.
    ProfileCard(state, actions)
    GoalCard(state, actions)
    BmrMethodCard(state, actions)
    CheatDayCard(state, actions)
    // When showsPhysiological is false, the physiological card is left out entirely rather than
    // shown empty.
    if (state.showsPhysiological) PhysiologicalCard(state, actions)
    // The error text comes last, below every card, and is only drawn when state.error is non-null.
    state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
}

@Composable
private fun ProfileCard(state: HealthSettingsUiState, actions: HealthSettingsActions) {
    // In edit mode the summary is replaced by the setup wizard's ProfileStep, driven by
    // actions.setupActions, so form edits go through the same handlers as the wizard. Only the
    // save and cancel buttons are specific to Settings.
    SectionCard(R.string.settings_profile_title, icon = R.drawable.ic_info) {
        if (state.editingProfile) {
            ProfileStep(state.profileForm, actions.setupActions)
            // Save needs a complete form and no save in progress. Cancel stays enabled during a
            // save because EditFooter never disables it.
            EditFooter(
                canSave = state.profileForm.isComplete && !state.saving,
                onSave = actions.onSaveProfile,
                onCancel = actions.onCancelProfile,
            )
        } else {
            // A null profile shows the "missing" text, but the edit button below is still offered,
            // so a profile can be created from here.
            val profile = state.profile
            if (profile == null) {
                Text(stringResource(R.string.settings_profile_missing), style = MaterialTheme.typography.bodyMedium)
            } else {
                // The summary combines height (formatted with 0 decimals), the sex label and the
                // age. A null age is passed as 0, so the string shows 0 rather than leaving the
                // slot empty.
                Text(
                    stringResource(
                        R.string.settings_profile_summary,
                        LifeTrackFormat.decimal(profile.heightCm, 0),
                        stringResource(profile.sex.labelRes()),
                        profile.age ?: 0,
                    ),
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    stringResource(profile.activityLevel.labelRes()),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // BMR, TDEE and current weight are each optional, and each line appears only when
                // its value is non-null.
                profile.bmrKcal?.let {
                    Text(stringResource(R.string.settings_profile_bmr, LifeTrackFormat.integer(it)), style = MaterialTheme.typography.bodyMedium)
                }
                profile.tdeeEstimatedKcal?.let {
                    Text(stringResource(R.string.settings_profile_tdee, LifeTrackFormat.integer(it)), style = MaterialTheme.typography.bodyMedium)
                }
                profile.currentWeightKg?.let {
                    Text(
                        stringResource(R.string.settings_profile_weight, LifeTrackFormat.decimal(it, 1)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The edit button sits outside the null check, so it shows both for an existing
            // profile and for a missing one.
            OutlinedButton(onClick = actions.onEditProfile, enabled = !state.saving) {
                Text(stringResource(R.string.settings_profile_edit))
            }
        }
    }
}

@Composable
private fun GoalCard(state: HealthSettingsUiState, actions: HealthSettingsActions) {
    SectionCard(R.string.settings_goal_title, icon = R.drawable.ic_info) {
        if (state.editingGoal) {
            // This mirrors ProfileCard: GoalStep from the setup flow edits goalForm, and saving is
            // gated on goalForm.isComplete and !state.saving.
            GoalStep(state.goalForm, actions.setupActions)
            EditFooter(
                canSave = state.goalForm.isComplete && !state.saving,
                onSave = actions.onSaveGoal,
                onCancel = actions.onCancelGoal,
            )
        } else {
            // The stored goal supplies the mode and weights. The remaining weight, budget and
            // composition come from state.activeGoal, a separate value, so a goal with a null
            // activeGoal shows only its mode and start and target weights.
            val goal = state.goal
            if (goal == null) {
                Text(stringResource(R.string.settings_goal_missing), style = MaterialTheme.typography.bodyMedium)
            } else {
                Text(stringResource(goal.mode.labelRes()), style = MaterialTheme.typography.titleSmall)
                Text(
                    stringResource(
                        R.string.settings_goal_summary,
                        LifeTrackFormat.decimal(goal.startWeightKg, 1),
                        LifeTrackFormat.decimal(goal.targetWeightKg, 1),
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // If activeGoal or its remainingKg is null, the remaining line is skipped without
                // any placeholder.
                state.activeGoal?.remainingKg?.let {
                    Text(
                        stringResource(R.string.settings_goal_remaining, LifeTrackFormat.decimal(it, 1)),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The budget kcal line appears whenever a budget exists. Its explanatory label is
                // optional and is drawn under it only when non-null.
                state.activeGoal?.budget?.let { budget ->
                    Text(
                        stringResource(R.string.settings_goal_budget, LifeTrackFormat.integer(budget.kcal)),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    budget.label?.let { Explanation(it) }
                }
                // Composition corporelle projetée, ou la raison de son absence.
                state.activeGoal?.composition?.let { composition ->
                    if (composition.isUnavailable) {
                        // When the composition is unavailable, its label holds the reason and no
                        // figures are shown.
                        Explanation(composition.label)
                    } else {
                        val fat = composition.fatMassNowKg
                        val lean = composition.leanMassNowKg
                        // The fat and lean line needs both masses. If either is null, the line is
                        // dropped, but a non-empty label below is still shown.
                        if (fat != null && lean != null) {
                            Text(
                                stringResource(
                                    R.string.settings_goal_composition,
                                    LifeTrackFormat.decimal(fat, 1),
                                    LifeTrackFormat.decimal(lean, 1),
                                ),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                        // An empty label is skipped, so an available composition can appear with
                        // no explanation under it.
                        if (composition.label.isNotEmpty()) Explanation(composition.label)
                    }
                }
            }
            OutlinedButton(onClick = actions.onEditGoal, enabled = !state.saving) {
                Text(stringResource(R.string.settings_goal_edit))
            }
        }
    }
}

@Composable
private fun BmrMethodCard(state: HealthSettingsUiState, actions: HealthSettingsActions) {
    // This card has no save button of its own: picking a method calls
    // setupActions.onBmrMethodChange right away, and the list and selection come straight from
    // state.
    BmrMethodPicker(
        methods = state.methods,
        selected = state.selectedMethod,
        onChange = actions.setupActions.onBmrMethodChange,
    )
}

@Composable
private fun CheatDayCard(state: HealthSettingsUiState, actions: HealthSettingsActions) {
    // The kcal field and its error depend on the effective mode's needsAmount. The error is raised
    // only when an amount is required and the typed text did not give a parsedCheatKcal, so modes
    // that need no amount never show an error.
    CheatDayPicker(
        mode = state.cheatModeEffective,
        kcalText = state.cheatKcal,
        showsKcalField = state.cheatModeEffective.needsAmount,
        kcalError = state.cheatModeEffective.needsAmount && state.parsedCheatKcal == null,
        onModeChange = actions.setupActions.onCheatDayModeChange,
        onKcalChange = actions.setupActions.onCheatDayKcalChange,
    )
    // Unlike EditFooter, this button's enablement comes wholly from state.canSaveCheatDay, which
    // is computed outside this file, with no extra check on saving here.
    Button(
        onClick = actions.onSaveCheatDay,
        modifier = Modifier.fillMaxWidth(),
        enabled = state.canSaveCheatDay,
    ) {
        // The label reuses the physio_save string.
        Text(stringResource(R.string.physio_save))
    }
}

/** Déclaration d'un état physiologique, ou vue d'un état actif. */
@Composable
private fun PhysiologicalCard(state: HealthSettingsUiState, actions: HealthSettingsActions) {
    // The content is chosen in a fixed priority: an open form first, then the "no active state"
    // view, then the summary of an active state. Each earlier branch returns from the lambda so
    // that later branches are not drawn under it.
    SectionCard(R.string.physio_title, icon = R.drawable.ic_info) {
        val form = state.physioForm
        // A non-null physioForm is what marks edit mode. There is no separate editing flag as in
        // the profile and goal cards.
        if (form != null) {
            PhysiologicalForm(form, actions)
            EditFooter(
                canSave = form.isComplete && !state.saving,
                onSave = actions.onSavePhysiological,
                onCancel = actions.onCancelPhysiological,
            )
            // Without this return, the summary or the declare buttons would also be drawn below
            // the form.
            return@SectionCard
        }

        val physio = state.physiological
        // A present but inactive state is treated the same as no state, and the declare buttons
        // are offered again.
        if (physio == null || !physio.isActive) {
            Text(stringResource(R.string.physio_none), style = MaterialTheme.typography.bodyMedium)
            Explanation(R.string.physio_intro)
            Row(
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.Top,
            ) {
                // There is one declare button per PhysiologicalStateKind entry, in enum order.
                // Adding an entry adds a button here and needs a matching labelRes.
                for (kind in PhysiologicalStateKind.entries) {
                    OutlinedButton(
                        onClick = { actions.onDeclarePhysiological(kind) },
                        enabled = !state.saving,
                    ) { Text(stringResource(kind.labelRes())) }
                }
            }
            return@SectionCard
        }

        PhysiologicalSummary(physio)
        Row(
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.Top,
        ) {
            // For an active state, this button calls onDeclarePhysiological with the current kind.
            // It is hidden when kind is null, leaving only the end button.
            physio.kind?.let { kind ->
                OutlinedButton(
                    onClick = { actions.onDeclarePhysiological(kind) },
                    enabled = !state.saving,
                ) { Text(stringResource(R.string.physio_start)) }
            }
            // Ending is a single callback with no confirmation step in this file.
            TextButton(onClick = actions.onEndPhysiological, enabled = !state.saving) {
                Text(stringResource(R.string.physio_end))
            }
        }
    }
}

@Composable
private fun PhysiologicalSummary(state: PhysiologicalState) {
    // The kind title, gestational weeks and child age in months are each shown only when non-null,
    // in that order.
    state.kind?.let {
        Text(stringResource(it.labelRes()), style = MaterialTheme.typography.titleSmall)
    }
    state.gestationalWeeks?.let {
        Text(stringResource(R.string.physio_weeks, it), style = MaterialTheme.typography.bodyMedium)
    }
    state.childAgeMonths?.let {
        Text(stringResource(R.string.physio_child_months, it), style = MaterialTheme.typography.bodyMedium)
    }

    // Le bloc énergétique s'affiche dès qu'un montant publié est dû.
    val supplement = state.supplement
    // The energy block needs both hasPublishedValue and hasEnergy. When either is missing on an
    // active state, an explicit "no supplement" explanation appears instead. An inactive state
    // shows neither.
    if (supplement.hasPublishedValue && supplement.hasEnergy) {
        Text(
            stringResource(R.string.physio_supplement, supplement.tierLabel, LifeTrackFormat.integer(supplement.energyKcal)),
            style = MaterialTheme.typography.bodyMedium,
        )
        if (supplement.energyLabel.isNotEmpty()) Explanation(supplement.energyLabel)
        // The protein line is added only for a positive amount, so zero grams produces no line.
        if (supplement.proteinG > 0) {
            Text(
                stringResource(R.string.physio_supplement_protein, LifeTrackFormat.integer(supplement.proteinG)),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    } else if (state.isActive) {
        // État actif sans supplément publié : on le signale explicitement.
        Explanation(R.string.physio_supplement_none)
    }

    // The supplement note is outside the energy branch, so it appears even when no published value
    // is shown.
    if (supplement.note.isNotEmpty()) Explanation(supplement.note)
    // A suppressed deficit always shows both explanations together: the deficit notice and the
    // goal notice.
    if (state.deficitSuppressed) {
        Explanation(R.string.physio_deficit_suspended)
        Explanation(R.string.physio_goal_suspended)
    }

    // Corridor de prise de poids : fourchette totale et rythme hebdomadaire.
    val corridor = state.corridor
    // The whole corridor block depends on corridor being non-null. Total bounds are passed 1 to
    // LifeTrackFormat.decimal and weekly bounds are passed 2, so the weekly rates get the finer
    // setting.
    if (corridor != null) {
        Text(stringResource(R.string.physio_corridor_title), style = MaterialTheme.typography.titleSmall)
        Text(corridor.categoryLabel, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(
            stringResource(
                R.string.physio_corridor_band,
                LifeTrackFormat.decimal(corridor.totalMinKg, 1),
                LifeTrackFormat.decimal(corridor.totalMaxKg, 1),
            ),
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            stringResource(
                R.string.physio_corridor_weekly,
                LifeTrackFormat.decimal(corridor.weeklyMinKg, 2),
                LifeTrackFormat.decimal(corridor.weeklyMaxKg, 2),
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The gain so far is optional and shown between the weekly rate and the note.
        corridor.gainKg?.let {
            Text(stringResource(R.string.physio_corridor_gain, LifeTrackFormat.decimal(it, 1)), style = MaterialTheme.typography.bodyMedium)
        }
        if (corridor.note.isNotEmpty()) Explanation(corridor.note)
    }
}

@Composable
private fun PhysiologicalForm(state: PhysiologicalFormState, actions: HealthSettingsActions) {
    // The pregnancy branch shows only the last-period and due-date fields plus help, then returns,
    // so none of the child fields below are drawn for it.
    if (state.isPregnancy) {
        // Date des dernières règles et terme.
        OutlinedTextField(
            state.lastPeriodOn,
            actions.onLastPeriodChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.physio_last_period)) },
            placeholder = { Text(stringResource(R.string.physio_date_hint)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        OutlinedTextField(
            state.dueDate,
            actions.onDueDateChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.physio_due_date)) },
            placeholder = { Text(stringResource(R.string.physio_date_hint)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        Explanation(R.string.physio_pregnancy_help)
        return
    }

    OutlinedTextField(
        state.childBirthdate,
        actions.onChildBirthdateChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.physio_child_birthdate)) },
        placeholder = { Text(stringResource(R.string.physio_date_hint)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
    Text(stringResource(R.string.physio_feeding_mode), style = MaterialTheme.typography.titleSmall)
    // selectableGroup marks the chips as one single-choice set for accessibility. A chip is
    // selected only when its mode equals state.feedingMode, so at most one appears selected, and
    // none does if feedingMode matches no entry.
    Row(
        modifier = Modifier.fillMaxWidth().selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalAlignment = Alignment.Top,
    ) {
        for (mode in FeedingMode.entries) {
            FilterChip(
                selected = mode == state.feedingMode,
                onClick = { actions.onFeedingModeChange(mode) },
                label = { Text(stringResource(mode.labelRes())) },
            )
        }
    }
    Explanation(R.string.physio_feeding_help)
    // The expressed-milk field and its help appear only in WEANING mode. Switching to another mode
    // hides them here.
    if (state.feedingMode == FeedingMode.WEANING) {
        OutlinedTextField(
            state.expressedMilkMlPerDay,
            actions.onExpressedMilkChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.physio_expressed_milk)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        Explanation(R.string.physio_expressed_milk_help)
    }
}

/** Pied d'une carte en édition : enregistrer / annuler. */
@Composable
private fun EditFooter(canSave: Boolean, onSave: () -> Unit, onCancel: () -> Unit) {
    // This footer is shared by the profile, goal and physiological forms, and each caller decides
    // canSave.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Button(onClick = onSave, enabled = canSave) { Text(stringResource(R.string.physio_save)) }
        // Cancel has no enabled flag, so a form can be dismissed even while a save is in progress.
        TextButton(onClick = onCancel) { Text(stringResource(R.string.physio_cancel)) }
    }
}

/** Point d'entrée vers l'assistant de configuration. */
@Composable
fun ReopenSetupCard(onOpen: () -> Unit) {
    // This card is public, unlike the others, and is not called from HealthSettingsCards. It only
    // forwards the click through onOpen and keeps no state.
    SectionCard(R.string.setup_title, icon = R.drawable.ic_info) {
        Explanation(R.string.settings_setup_help)
        OutlinedButton(onClick = onOpen) { Text(stringResource(R.string.settings_setup_open)) }
    }
}
