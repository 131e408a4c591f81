/*
 * Draws a bottom sheet for recording a named portion weight of a product, driven by a MeasureForm
 * value and a MeasureActions set of callbacks. MeasureSheetHost wraps MeasureSheetContent in a
 * modal sheet. The content stacks the header, name field, WeightBlock, notices, problem text, save
 * button and MeasureList, all in one scroll. The composables only read form and pass user input to
 * actions, holding no state beyond sheet and scroll state, so an edit appears only once the caller
 * supplies an updated form. form.submitting disables the inputs and turns the save button into a
 * spinner.
 */
package fr.sytavio.lifetrack.ui.measure

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.food.MeasuredPortion
import fr.sytavio.lifetrack.ui.foods.amountWithUnit
import fr.sytavio.lifetrack.ui.foods.frenchLabel
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * The "measure a portion" bottom sheet: name a portion, give its weight
 * directly or as a count and a total, see the measures shared on this
 * device, and remove them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MeasureSheetHost(
    form: MeasureForm,
    actions: MeasureActions,
) {
    // skipPartiallyExpanded keeps the sheet fully open instead of stopping
    // at a half-height detent.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Dismissal is only reported through actions.onDismiss; the sheet leaves composition only when
    // the caller stops calling MeasureSheetHost.
    ModalBottomSheet(
        onDismissRequest = actions.onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    ) {
        MeasureSheetContent(form, actions)
    }
}

/**
 * The sheet body, without the modal shell.
 */
@Composable
fun MeasureSheetContent(
    form: MeasureForm,
    actions: MeasureActions,
    modifier: Modifier = Modifier,
) {
    // The padding comes after verticalScroll, so it scrolls with the content.
    // navigationBarsPadding and imePadding let the button and list scroll above the system bar and
    // the keyboard.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(
                    start = LifeTrackSpacing.gutter,
                    end = LifeTrackSpacing.gutter,
                    bottom = LifeTrackSpacing.extraLarge,
                )
                .navigationBarsPadding()
                .imePadding(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.large),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            Text(text = stringResource(R.string.measure_title), style = MaterialTheme.typography.titleMedium)
            Muted(stringResource(R.string.measure_subtitle, form.productName))
            Muted(stringResource(R.string.measure_intro))
        }

        // Controlled field: it shows form.name, and typing only reaches actions.onNameChange. It
        // is locked while a save is in flight. ImeAction.Next moves focus on toward the weight
        // inputs.
        OutlinedTextField(
            value = form.name,
            onValueChange = actions.onNameChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = !form.submitting,
            label = { Text(stringResource(R.string.measure_name_label)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            singleLine = true,
        )
        Muted(stringResource(R.string.measure_name_hint))

        WeightBlock(form, actions)

        // Server-provided notice and method, falling back to the app's own
        // strings, then the app's device-scoped statements.
        Muted(form.block?.notice ?: stringResource(R.string.measure_notice))
        Muted(form.block?.method ?: stringResource(R.string.measure_method))
        Muted(stringResource(R.string.measure_shared))
        Muted(stringResource(R.string.measure_frozen))

        // Shown only when the form carries a problem; labelRes maps it to a string resource, so
        // each problem has fixed wording.
        form.problem?.let { problem ->
            Text(
                text = stringResource(problem.labelRes()),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }

        // Enablement comes only from form.canSubmit; this code does not also test submitting here.
        Button(
            onClick = actions.onSave,
            enabled = form.canSubmit,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // While submitting, the label is swapped for a small spinner tinted onPrimary so it
            // shows against the button fill.
            if (form.submitting) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = MaterialTheme.colorScheme.onPrimary,
                )
            } else {
                Text(stringResource(R.string.measure_save))
            }
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // The list of existing measures sits in the same scrolling column, below the form.
        MeasureList(form, actions)
    }
}

@Composable
private fun WeightBlock(
    form: MeasureForm,
    actions: MeasureActions,
) {
    // Computed once and used in the total and weight field labels, so both name the same unit.
    val unit = form.baseUnit.frenchLabel()
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.measure_weight_title),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            // The button names the mode you would switch to: in MEASURE mode it offers direct
            // weight entry, otherwise it offers measuring.
            TextButton(onClick = actions.onModeToggle, enabled = !form.submitting) {
                Text(
                    if (form.mode == MeasureForm.Mode.MEASURE) {
                        stringResource(R.string.measure_use_weight)
                    } else {
                        stringResource(R.string.measure_use_measure)
                    },
                )
            }
        }

        // MEASURE mode asks for a count and a total. Any other mode asks for one weight. Each
        // field reads its own property (count, totalG, weightG), so the text in the hidden mode is
        // not cleared by this code.
        if (form.mode == MeasureForm.Mode.MEASURE) {
            Muted(stringResource(R.string.measure_measure_hint))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.Top,
            ) {
                NumberField(
                    value = form.count,
                    onValueChange = actions.onCountChange,
                    label = stringResource(R.string.measure_count_label),
                    enabled = !form.submitting,
                    modifier = Modifier.weight(1f),
                )
                NumberField(
                    value = form.totalG,
                    onValueChange = actions.onTotalChange,
                    label = stringResource(R.string.measure_total_label, unit),
                    enabled = !form.submitting,
                    modifier = Modifier.weight(1f),
                )
            }
        } else {
            NumberField(
                value = form.weightG,
                onValueChange = actions.onWeightChange,
                label = stringResource(R.string.measure_weight_label, unit),
                enabled = !form.submitting,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // No preview when previewWeight is null. The name is trimmed, so a name of only spaces
        // uses the unnamed wording: a weight of 30 with name "  " gives the unnamed text with the
        // formatted amount.
        form.previewWeight?.let { weight ->
            val amount = amountWithUnit(weight, form.baseUnit)
            val name = form.name.trim()
            val preview =
                if (name.isEmpty()) {
                    stringResource(R.string.measure_preview_unnamed, amount)
                } else {
                    stringResource(R.string.measure_preview, name, amount)
                }
            Text(
                text = preview,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

@Composable
private fun MeasureList(
    form: MeasureForm,
    actions: MeasureActions,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        Text(
            text = stringResource(R.string.measure_list_title),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Only one status line shows, in priority order: loading over loadError, and loadError
        // over the empty message.
        if (form.loading) {
            Muted(stringResource(R.string.measure_list_loading))
        } else if (form.loadError != null) {
            Text(
                text = form.loadError,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        } else if (form.isEmpty) {
            Muted(stringResource(R.string.measure_list_empty))
        }

        // Rows are drawn whatever the status, so existing measures stay listed during a reload or
        // after a load error.
        for (measure in form.measures) {
            // A row is busy while it is the one being removed or while any save runs. Other rows
            // stay usable during a single removal.
            MeasureRow(
                measure = measure,
                busy = form.removing == measure.id || form.submitting,
                onRemove = { actions.onRemove(measure.id) },
            )
        }
    }
}

@Composable
private fun MeasureRow(
    measure: MeasuredPortion,
    busy: Boolean,
    onRemove: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
        ) {
            // The label is preferred over the raw name and is cut to two lines with an ellipsis.
            Text(
                text = measure.label ?: measure.name,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // A portion without a measurementLabel is shown with the generic typed-entry text.
            Muted(measure.measurementLabel ?: stringResource(R.string.measure_typed))
            // The author line reads as mine when measuredByMe. Otherwise it shows the formatted
            // author name. A null authorName becomes an empty string, which Muted skips, so no
            // blank line appears.
            Muted(
                if (measure.measuredByMe) {
                    stringResource(R.string.measure_author_me)
                } else {
                    measure.authorName?.let { stringResource(R.string.measure_author, it) }.orEmpty()
                },
            )
        }
        // Removal just forwards the row's id through onRemove; there is no confirmation step here.
        TextButton(
            onClick = onRemove,
            enabled = !busy,
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) {
            Text(stringResource(R.string.measure_remove))
        }
    }
}

@Composable
private fun NumberField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // The decimal keyboard only shapes input. The raw string goes to onValueChange unfiltered, so
    // any parsing or validation happens outside this function.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
        singleLine = true,
    )
}

@Composable
private fun Muted(
    text: String,
    modifier: Modifier = Modifier,
) {
    // An empty string emits no layout node, so the parent's spacedBy adds no gap for a missing
    // optional text.
    if (text.isEmpty()) return
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = modifier,
    )
}
