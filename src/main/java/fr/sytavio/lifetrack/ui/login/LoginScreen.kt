package fr.sytavio.lifetrack.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import fr.sytavio.lifetrack.ui.settings.LoginFormState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/** The login form: e-mail, password, the server to change if needed, and the submit button. */
@Composable
fun LoginScreen(
    form: LoginFormState,
    actions: LoginActions,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter, vertical = LifeTrackSpacing.betweenCards),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        Text(stringResource(R.string.login_headline), style = MaterialTheme.typography.headlineSmall)
        Text(
            stringResource(R.string.login_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        OutlinedTextField(
            value = form.email,
            onValueChange = actions.onEmailChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.settings_login_email)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        OutlinedTextField(
            value = form.password,
            onValueChange = actions.onPasswordChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.settings_login_password)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = if (form.passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                IconButton(onClick = actions.onTogglePasswordVisibility) {
                    Icon(
                        if (form.passwordVisible) Icons.Outlined.VisibilityOff else Icons.Outlined.Visibility,
                        contentDescription = stringResource(R.string.settings_login_password),
                    )
                }
            },
        )
        if (form.serverFieldVisible) {
            OutlinedTextField(
                value = form.serverUrl,
                onValueChange = actions.onServerUrlChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.settings_login_server)) },
                supportingText = {
                    Text(
                        stringResource(
                            if (form.serverUrl.isBlank()) R.string.login_server_required else R.string.settings_login_server_help,
                        ),
                    )
                },
                isError = form.serverUrl.isBlank(),
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .toggleable(form.allowCleartext, role = Role.Switch, onValueChange = actions.onAllowCleartextChange),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            ) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.settings_login_cleartext), style = MaterialTheme.typography.bodyMedium)
                    Text(
                        stringResource(R.string.settings_login_cleartext_help),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Switch(checked = form.allowCleartext, onCheckedChange = null)
            }
        } else {
            Text(
                stringResource(R.string.setup_account_server_current) + " : " + form.serverUrl,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            TextButton(onClick = actions.onToggleServerField) {
                Text(stringResource(R.string.setup_account_server_toggle))
            }
        }
        form.error?.let {
            Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
        }
        Button(
            onClick = actions.onSubmit,
            enabled = form.canSubmit,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(if (form.submitting) R.string.settings_login_running else R.string.settings_login_submit))
        }
    }
}
