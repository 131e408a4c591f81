/*
 * Builds the server settings card as stateless Compose UI: every value shown comes from
 * MainUiState, mostly its form, and every gesture goes out through a MainActions callback, so
 * nothing changes on screen until the caller passes a new state. ServerCard stacks the sections
 * and hands the parts with their own rules to private helpers: the address field that collapses
 * once a URL is set, the test result banner, and the advanced options that stop composing when
 * closed. Both text fields report focus loss to actions and show errors only through the form's
 * visible problem properties. The two banners share one shape, padding and icon layout.
 */
package fr.sytavio.lifetrack.ui.main.cards

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.SectionCard
import fr.sytavio.lifetrack.ui.main.BusyAction
import fr.sytavio.lifetrack.ui.main.ConnectionTestUi
import fr.sytavio.lifetrack.ui.main.MainActions
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.main.ServerFormState
import fr.sytavio.lifetrack.ui.text.frenchInterval
import fr.sytavio.lifetrack.ui.text.frenchLabel
import fr.sytavio.lifetrack.ui.text.labelRes
import fr.sytavio.lifetrack.ui.text.remedyRes
import fr.sytavio.lifetrack.ui.theme.LocalSemanticColors

/**
 * The server card: the server URL, the device key and the options, plus the connection test.
 *
 * Once set, the server address collapses to a read-only line and re-opens on demand to be changed.
 */
@Composable
fun ServerCard(
    state: MainUiState,
    actions: MainActions,
    modifier: Modifier = Modifier
) {
    val form = state.form
    // Sections are composed in this order inside the card, so moving a call here moves that
    // section on screen.
    SectionCard(titleRes = R.string.server_title, modifier = modifier) {
        Explanation(textRes = R.string.server_intro)

        // Depending on the form, this draws either a read-only line with a button to change it or
        // an editable URL field.
        ServerAddressField(form = form, actions = actions)

        // The device key is masked unless the user reveals it.
        OutlinedTextField(
            value = form.deviceKey,
            onValueChange = actions.onDeviceKeyChange,
            modifier = Modifier.fillMaxWidth().onFocusChanged { if (!it.isFocused) actions.onDeviceKeyFocusLost() },
            label = { Text(stringResource(R.string.server_key_label)) },
            placeholder = { Text(stringResource(R.string.server_key_hint)) },
            singleLine = true,
            isError = form.visibleKeyProblem != null,
            visualTransformation = if (form.keyVisible) VisualTransformation.None
                else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                TextButton(onClick = actions.onToggleKeyVisibility) {
                    // The button label and the visualTransformation above both read
                    // form.keyVisible, so the word shown always matches whether the key is masked.
                    Text(
                        stringResource(
                            if (form.keyVisible) R.string.server_key_hide
                            else R.string.server_key_show
                        )
                    )
                }
            },
            supportingText = {
                Text(
                    text = form.visibleKeyProblem?.frenchLabel()
                        ?: stringResource(R.string.server_key_help),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Pasting only calls the action; the field shows the pasted key once a new state
            // arrives with an updated form.deviceKey.
            OutlinedButton(onClick = actions.onPasteDeviceKey) { Text(stringResource(R.string.server_key_paste)) }
        }

        // Cleartext warning: identifiers and data cross the network in clear.
        if (form.isCleartext) {
            // The warning follows form.isCleartext and not the advanced toggle. It therefore
            // stays visible even when the cleartext switch is hidden.
            CleartextWarning()
        }

        // The result of the last test, if any.
        ConnectionTestResult(state.connectionTest)

        // Both buttons take weight(1f), so they split the row's width equally whatever their
        // labels say.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The test button shows a spinner and stays disabled while a test is running.
            val testing = state.connectionTest == ConnectionTestUi.Running
            // Disabling the button while the state is Running keeps this button from starting a
            // second test before the first one reports back.
            OutlinedButton(
                onClick = actions.onTestConnection,
                enabled = !testing,
                modifier = Modifier.weight(1f)
            ) {
                // While testing, a 16 dp spinner and a 10 dp gap come before the running label;
                // otherwise only the plain label is drawn.
                if (testing) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text(stringResource(R.string.server_test_running))
                } else {
                    Text(stringResource(R.string.server_test))
                }
            }
            // Save needs a valid form and no save in progress. For example, with isValid true and
            // busy equal to SAVING the button is disabled until the busy state changes.
            Button(
                onClick = actions.onSave,
                enabled = form.isValid && state.busy != BusyAction.SAVING,
                modifier = Modifier.weight(1f)
            ) {
                Text(stringResource(R.string.server_save))
            }
        }

        // The advanced section sits below the action buttons and draws only its toggle while
        // collapsed.
        AdvancedOptions(state = state, actions = actions)

        // The forget button exists only once a configuration has been saved, and is disabled while
        // a forget is in progress.
        if (state.savedConfiguration != null) {
            TextButton(
                onClick = actions.onForgetConfiguration,
                enabled = state.busy != BusyAction.FORGETTING
            ) { Text(stringResource(R.string.server_forget)) }
        }
    }
}

@Composable
private fun ServerAddressField(form: ServerFormState, actions: MainActions) {
    // Collapsing needs both conditions. With a blank URL the field is always editable, whatever
    // the expanded flag. With a URL set and serverFieldExpanded false, only the read-only line is
    // drawn.
    val collapsed = !form.serverFieldExpanded && form.serverUrl.isNotBlank()
    if (collapsed) {
        // The confirmed default : a line of text, not a field.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(R.string.update_server_default_label, form.serverUrl),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // Once collapsed, this button is the way back to the editable field, through the toggle
        // action.
        TextButton(onClick = actions.onToggleServerField) {
            Text(stringResource(R.string.update_server_use_another))
        }
        // Returning here skips the editable field and its toggle below, so the collapsed and
        // expanded layouts never appear together.
        return
    }

    // The field turns red only when visibleUrlProblem is set, and that problem's label then
    // replaces the help text underneath.
    OutlinedTextField(
        value = form.serverUrl,
        onValueChange = actions.onServerUrlChange,
        modifier = Modifier.fillMaxWidth().onFocusChanged { if (!it.isFocused) actions.onServerUrlFocusLost() },
        label = { Text(stringResource(R.string.server_url_label)) },
        placeholder = { Text(stringResource(R.string.server_url_hint)) },
        singleLine = true,
        isError = form.visibleUrlProblem != null,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        supportingText = {
            Text(
                text = form.visibleUrlProblem?.frenchLabel()
                    ?: stringResource(R.string.server_url_help),
                style = MaterialTheme.typography.bodySmall
            )
        }
    )

    // Only a field opened on demand can be collapsed again.
    if (form.serverFieldExpanded) {
        // A field shown because the URL is blank has no way back to the collapsed line; the toggle
        // appears only when serverFieldExpanded is true.
        TextButton(onClick = actions.onToggleServerField) {
            Text(stringResource(R.string.update_server_use_default))
        }
    }
}

@Composable
private fun CleartextWarning() {
    // The colors come from the theme's semantic set through a composition local, not from the
    // Material color scheme, so the warning has its own warning palette.
    val colors = LocalSemanticColors.current
    val shape = RoundedCornerShape(12.dp)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = colors.warningContainer,
        contentColor = colors.onWarningContainer,
        shape = shape
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // A null contentDescription leaves the icon out of accessibility output; the text
            // beside it carries the message.
            Icon(
                painter = painterResource(R.drawable.ic_warning),
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = stringResource(R.string.server_cleartext_warning),
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * The result of the connection test.
 *
 * The title names the cause of a failure; the detail is the server's own message or, failing
 * that, the remedy.
 */
@Composable
private fun ConnectionTestResult(result: ConnectionTestUi) {
    val colors = LocalSemanticColors.current
    // Idle and Running draw nothing here, since a running test is shown by the spinner in the test
    // button instead.
    when (result) {
        ConnectionTestUi.Idle,
        ConnectionTestUi.Running -> Unit

        // Success shows only a title. A failure uses its cause for the title and prefers the
        // server's message as detail; if that is null and remedyRes() also returns null, the
        // banner shows the title alone.
        ConnectionTestUi.Ok -> ResultBanner(
            container = colors.positiveContainer,
            content = colors.onPositiveContainer,
            icon = R.drawable.ic_check,
            title = stringResource(R.string.server_test_ok),
            detail = null
        )

        is ConnectionTestUi.Failed -> ResultBanner(
            container = MaterialTheme.colorScheme.errorContainer,
            content = MaterialTheme.colorScheme.onErrorContainer,
            icon = R.drawable.ic_close,
            title = stringResource(result.failure.labelRes()),
            detail = result.serverMessage ?: result.failure.remedyRes()?.let { stringResource(it) }
        )
    }
}

@Composable
private fun ResultBanner(
    container: Color,
    content: Color,
    icon: Int,
    title: String,
    detail: String?
) {
    val shape = RoundedCornerShape(12.dp)
    // The surface sets contentColor, so the icon and both texts below pick up the color passed in
    // without setting it themselves.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = container,
        contentColor = content,
        shape = shape
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(18.dp)
            )
            Spacer(Modifier.width(10.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = title, style = MaterialTheme.typography.bodyMedium)
                // A null detail leaves a single title line, with no empty second line taking up
                // space.
                if (detail != null) {
                    Text(text = detail, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Advanced options behind a toggle: the sync interval, the history depth, Wi-Fi only and
 * cleartext.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun AdvancedOptions(state: MainUiState, actions: MainActions) {
    val form = state.form
    // The same button both labels the section and toggles it; its chevron icon follows
    // advancedExpanded.
    TextButton(onClick = actions.onToggleAdvanced) {
        Text(stringResource(R.string.server_advanced))
        Spacer(Modifier.width(4.dp))
        Icon(
            painter = painterResource(
                if (form.advancedExpanded) R.drawable.ic_expand_less
                else R.drawable.ic_expand_more
            ),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
    // When collapsed, nothing after this point is composed, so the interval and history chips and
    // both switches exist only while the section is open.
    if (!form.advancedExpanded) return

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = stringResource(R.string.server_interval_label),
            style = MaterialTheme.typography.titleSmall
        )
        // FlowRow wraps chips onto further lines when they don't fit the width, keeping 8 dp
        // between them.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip is selected only when intervalMinutes equals its value exactly. If the form
            // holds a value that is not among INTERVAL_CHOICES, no chip shows as selected.
            ServerFormState.INTERVAL_CHOICES.forEach { minutes ->
                FilterChip(
                    selected = form.intervalMinutes == minutes,
                    onClick = { actions.onIntervalChange(minutes) },
                    // Interval spelled out in French.
                    label = { Text(frenchInterval(minutes)) }
                )
            }
        }
        Explanation(textRes = R.string.server_interval_help)

        // History depth in days.
        Text(
            text = stringResource(R.string.server_history_label),
            style = MaterialTheme.typography.titleSmall
        )
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip's label uses days both to choose the plural form and as the formatted
            // number, so one day and several days get different wording.
            ServerFormState.HISTORY_CHOICES.forEach { days ->
                FilterChip(
                    selected = form.historyDays == days,
                    onClick = { actions.onHistoryDaysChange(days) },
                    label = { Text(pluralStringResource(R.plurals.duration_days, days, days)) }
                )
            }
        }
        // Warns when the chosen depth goes beyond what the history read permission allows.
        Explanation(
            if (form.historyExceedsPermission(state.historyReadGranted)) {
                // historyExceedsPermission takes the current permission grant. While it returns
                // true, the permission notice replaces the usual help text under the chips.
                stringResource(R.string.server_history_needs_permission)
            } else {
                stringResource(R.string.server_history_help)
            }
        )

        SwitchRow(
            checked = form.wifiOnly,
            onCheckedChange = actions.onWifiOnlyChange,
            titleRes = R.string.server_wifi_only,
            helpRes = R.string.server_wifi_only_help
        )
        // This switch only edits allowCleartext. The cleartext warning higher up follows
        // form.isCleartext, so turning this switch off does not by itself remove the warning.
        SwitchRow(
            checked = form.allowCleartext,
            onCheckedChange = actions.onAllowCleartextChange,
            titleRes = R.string.server_allow_cleartext,
            helpRes = R.string.server_allow_cleartext_help
        )
    }
}

@Composable
private fun SwitchRow(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    titleRes: Int,
    helpRes: Int
) {
    // The text column takes all remaining width through weight(1f), which pins the switch to the
    // end of the row whatever the text length. Only the Switch itself reacts to taps.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = stringResource(titleRes), style = MaterialTheme.typography.bodyLarge)
            Text(
                text = stringResource(helpRes),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        // A fixed 12 dp gap keeps long help text from running into the switch.
        Spacer(Modifier.width(12.dp))
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
