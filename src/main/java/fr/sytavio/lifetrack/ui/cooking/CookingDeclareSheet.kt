/*
 * Draws a bottom-sheet form that records how a product's weight changes when cooked: a
 * cooking-state choice, a yield entered either as raw and cooked grams or as a ratio, a percentage
 * preview, any family default, and clear and save buttons. Every value shown is read from the
 * CookingForm passed in, and every interaction goes out through a CookingDeclareActions callback,
 * so a change only appears once the caller supplies an updated form. The host wraps the content in
 * a ModalBottomSheet, and CookingDeclareContent can also be placed on its own. While
 * form.submitting is true, the inputs are disabled and the save button shows a spinner.
 */
package fr.sytavio.lifetrack.ui.cooking

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * Turns a yield ratio held as a fraction into a percentage before it is formatted, so 0.75 is
 * passed on as 75.0.
 */
private const val PER_100 = 100.0

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CookingDeclareSheetHost(
    form: CookingForm,
    actions: CookingDeclareActions,
) {
    // skipPartiallyExpanded opens the sheet at full height instead of stopping at a half state, so
    // the lower fields and the buttons are visible without dragging. Swipe and scrim dismissals
    // are sent to actions.onDismiss.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = actions.onDismiss,
        sheetState = state,
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        CookingDeclareContent(form = form, actions = actions)
    }
}

/**
 * Lays out the form sections top to bottom and wires each control to its callback. verticalScroll
 * comes before the padding modifiers, so the padding is inside the scrolling area. imePadding is
 * last, so the bottom space grows when the keyboard opens and the fields and buttons can scroll
 * above it.
 */
@Composable
fun CookingDeclareContent(
    form: CookingForm,
    actions: CookingDeclareActions,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(
                start = LifeTrackSpacing.gutter,
                top = 0.dp,
                end = LifeTrackSpacing.gutter,
                bottom = LifeTrackSpacing.extraLarge,
            )
            .navigationBarsPadding()
            .imePadding(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            Text(
                text = stringResource(R.string.cooking_declare_title),
                style = MaterialTheme.typography.titleMedium,
            )
            Muted(stringResource(R.string.cooking_declare_subtitle, form.productName))
            Muted(stringResource(R.string.cooking_declare_intro))
        }

        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
            Text(
                text = stringResource(R.string.cooking_declare_state_label),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
                // One chip is drawn per StateChoice entry. A chip is selected only when its state
                // equals form.state, and only the selected chip gets the check icon. A click just
                // reports choice.state, so the highlight moves only after the caller updates the
                // form.
                StateChoice.entries.forEach { choice ->
                    val selected = form.state == choice.state
                    FilterChip(
                        selected = selected,
                        onClick = { actions.onStateChange(choice.state) },
                        enabled = !form.submitting,
                        label = { Text(stringResource(choice.labelRes)) },
                        leadingIcon = if (selected) {
                            { Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(18.dp)) }
                        } else {
                            null
                        },
                    )
                }
            }
        }

        YieldBlock(form = form, actions = actions)

        Muted(stringResource(R.string.cooking_declare_frozen))
        Muted(stringResource(R.string.cooking_declare_clear_hint))

        // The error line is drawn only when form.problem is non-null. Its text comes from the
        // problem's own labelRes().
        form.problem?.let { problem ->
            Text(
                text = stringResource(problem.labelRes()),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            // Clear depends only on submitting, so it stays usable even when the form cannot be
            // saved.
            TextButton(
                onClick = actions.onClear,
                enabled = !form.submitting,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            ) {
                Text(stringResource(R.string.cooking_declare_clear))
            }
            // Save is gated by form.canSubmit rather than by submitting, so whatever validity rule
            // the form applies decides it. The weight gives Save the width that Clear leaves.
            Button(
                onClick = actions.onSave,
                enabled = form.canSubmit,
                modifier = Modifier.weight(1f),
            ) {
                // While submitting, the label is replaced by a small spinner in the onPrimary
                // color so it shows on the button's fill.
                if (form.submitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Text(stringResource(R.string.cooking_declare_save))
                }
            }
        }
    }
}

/**
 * Shows the yield inputs for the current mode. The fields pass raw strings back unchanged, and the
 * preview comes from form.previewRatio, so parsing and the ratio calculation happen outside this
 * composable.
 */
@Composable
private fun YieldBlock(form: CookingForm, actions: CookingDeclareActions) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            Text(
                text = stringResource(R.string.cooking_declare_yield_title),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            // The toggle label names the mode the user would switch to: in MEASURE it offers the
            // ratio, otherwise it offers measuring.
            TextButton(onClick = actions.onModeToggle, enabled = !form.submitting) {
                Text(
                    text = if (form.mode == CookingForm.YieldMode.MEASURE) {
                        stringResource(R.string.cooking_declare_use_ratio)
                    } else {
                        stringResource(R.string.cooking_declare_use_measure)
                    },
                )
            }
        }

        // MEASURE mode shows a raw and a cooked gram field side by side. The other mode shows a
        // single ratio field across the full width.
        if (form.mode == CookingForm.YieldMode.MEASURE) {
            Muted(stringResource(R.string.cooking_declare_yield_hint))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            ) {
                DecimalField(
                    value = form.rawG,
                    onValueChange = actions.onRawChange,
                    labelRes = R.string.cooking_declare_raw_g,
                    enabled = !form.submitting,
                    modifier = Modifier.weight(1f),
                )
                DecimalField(
                    value = form.cookedG,
                    onValueChange = actions.onCookedChange,
                    labelRes = R.string.cooking_declare_cooked_g,
                    enabled = !form.submitting,
                    modifier = Modifier.weight(1f),
                )
            }
        } else {
            DecimalField(
                value = form.ratio,
                onValueChange = actions.onRatioChange,
                labelRes = R.string.cooking_declare_ratio,
                enabled = !form.submitting,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // The preview appears only when previewRatio is non-null and strictly positive, so a ratio
        // of zero or less hides it. For example, 0.62 is shown through the preview string as 62.
        form.previewRatio?.let { pct ->
            if (pct > 0.0) {
                Text(
                    text = stringResource(
                        R.string.cooking_declare_preview,
                        LifeTrackFormat.integer(pct * PER_100),
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
        }

        // Family default yield, with its source when one is known.
        val default = form.cooking.yieldDefault
        if (default != null) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Text(
                text = stringResource(R.string.cooking_declare_default_title),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The family label and the default ratio, converted to a percentage, fill the line's
            // format arguments. A ratio of 0.9 is shown as 90.
            Muted(
                stringResource(
                    R.string.cooking_declare_default_line,
                    default.familyLabel,
                    LifeTrackFormat.integer(default.ratio * PER_100),
                ),
            )
            // A source line is added only when the default carries one.
            default.source?.let { Muted(it) }
        }

        // This note is shown in both yield modes, whether or not a default exists.
        Muted(stringResource(R.string.cooking_declare_shared))
    }
}

/**
 * A one-line text field for numbers shared by all three yield inputs. KeyboardType.Decimal only
 * selects a numeric keyboard and does not filter the text, so any string can still reach
 * onValueChange and must be parsed by the caller. ImeAction.Next shows a Next key, and no
 * keyboardActions are set.
 */
@Composable
private fun DecimalField(
    value: String,
    onValueChange: (String) -> Unit,
    @StringRes labelRes: Int,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        singleLine = true,
        label = { Text(stringResource(labelRes)) },
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Decimal,
            imeAction = ImeAction.Next,
        ),
    )
}
