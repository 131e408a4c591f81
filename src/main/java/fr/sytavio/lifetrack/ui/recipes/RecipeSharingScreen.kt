/*
 * Renders the recipe "Sharing" tab in Compose from state the caller passes in: the recipient rows,
 * loading and error flags, and the add-form draft. The screen draws a title, the add-recipient
 * form, then a spinner, an error, an empty message or one card per recipient. Every user input
 * goes straight to a callback on RecipeActions, and nothing here keeps its own copy of that data.
 * The field, the switch and the list only change once the caller passes back new values.
 */
package fr.sytavio.lifetrack.ui.recipes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.recipes.RecipeSharing
import fr.sytavio.lifetrack.ui.components.ErrorState
import fr.sytavio.lifetrack.ui.components.LoadingState
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

/**
 * "Sharing" tab: an "add recipient" form on top, then one card per recipient with its
 * `always_share` [Switch] and a remove button.
 *
 * [recipientDraft] / [adding] / [recipientError] feed the "add recipient" form; the caller
 * owns the draft text and the submitting flag.
 */
@Composable
fun RecipeSharingScreen(
    rows: List<RecipeSharing>,
    loading: Boolean,
    actions: RecipeActions,
    modifier: Modifier = Modifier,
    recipientDraft: String = "",
    adding: Boolean = false,
    recipientError: String? = null,
    error: String? = null,
) {
    // The scroll modifier comes before the padding, so the padding sits inside the scrolled
    // content and moves with it. Rows are drawn with a plain forEach, so every recipient card is
    // composed at once.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = LifeTrackSpacing.gutter)
            .padding(bottom = LifeTrackSpacing.extraLarge),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.recipes_sharing_title),
            modifier = Modifier.padding(top = LifeTrackSpacing.small),
            style = MaterialTheme.typography.titleMedium,
        )

        AddRecipient(
            draft = recipientDraft,
            adding = adding,
            error = recipientError,
            actions = actions,
        )

        // The first matching branch wins. With loading true, error set and no rows, the spinner
        // shows and the error does not. With rows present, the else branch draws them and a
        // non-null error is not shown anywhere.
        when {
            // Only block on a full spinner while nothing is shown yet; a refresh keeps the
            // rows on screen.
            loading && rows.isEmpty() -> LoadingState(modifier = Modifier.fillMaxWidth())
            // Reached only when not loading and no rows are held; the retry button calls
            // actions.onRetrySharing.
            error != null && rows.isEmpty() -> ErrorState(
                message = error,
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.recipes_error_title),
                onRetry = actions.onRetrySharing,
            )
            // Neither loading nor failed, yet no recipients: a plain message shows, and the add
            // form above stays usable.
            rows.isEmpty() -> {
                Text(
                    text = stringResource(R.string.recipes_sharing_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            else -> rows.forEach { row -> SharingRow(row, actions) }
        }
        // The footer note depends only on the row count, so it also shows beside rows kept during
        // a refresh or after an error.
        if (rows.isNotEmpty()) {
            Text(
                text = stringResource(R.string.recipes_sharing_independent),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * The "add recipient" form at the top of the [RecipeSharingScreen]: an e-mail field
 * (`onRecipientDraftChange`) and an add button (`onAddRecipient`). A non-null [error] is shown
 * below the button together with a hint on how to fix it.
 */
@Composable
private fun AddRecipient(
    draft: String,
    adding: Boolean,
    error: String?,
    actions: RecipeActions,
) {
    // Read during composition so that the add lambda can drop focus later, when it runs.
    val focusManager = LocalFocusManager.current
    // Keyed on the focus manager and the actions object, so the same lambda is kept across
    // recompositions. It is rebuilt if the caller passes a new RecipeActions instance. The button
    // and the keyboard's Done key share it, so both clear focus before submitting.
    val onAdd: () -> Unit = remember(focusManager, actions) {
        {
            // Close the software keyboard as soon as the submission is dispatched.
            focusManager.clearFocus()
            actions.onAddRecipient()
        }
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            horizontalAlignment = Alignment.Start,
        ) {
            // The field is fully controlled: it shows draft, and each edit only reaches the screen
            // through onRecipientDraftChange and a new draft from the caller. It is disabled while
            // adding, so the text cannot change during a submission.
            OutlinedTextField(
                value = draft,
                onValueChange = actions.onRecipientDraftChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !adding,
                label = { Text(stringResource(R.string.recipes_sharing_add_label)) },
                placeholder = { Text(stringResource(R.string.recipes_sharing_add_placeholder)) },
                supportingText = { Text(stringResource(R.string.recipes_sharing_add_hint)) },
                isError = error != null,
                singleLine = true,
                // E-mail keyboard; `Done` submits the same way as the button.
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { onAdd() }),
            )
            // Enabled only when the draft holds a non-whitespace character and no add is running.
            // For example, "  " or any draft while adding is true leaves it disabled.
            Button(
                onClick = onAdd,
                modifier = Modifier.fillMaxWidth(),
                enabled = draft.isNotBlank() && !adding,
            ) {
                // The label switches to the "adding" text for as long as the caller keeps adding
                // true.
                Text(
                    text = if (adding) {
                        stringResource(R.string.recipes_sharing_adding)
                    } else {
                        stringResource(R.string.recipes_sharing_add_action)
                    },
                )
            }
            // Both lines appear only while error is non-null: the caller's message in the error
            // colour, then the fixed hint string.
            error?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    text = stringResource(R.string.recipes_sharing_not_found_hint),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Shown whether or not there is an error, as the last line of the form.
            Text(
                text = stringResource(R.string.recipes_sharing_add_notice),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * One recipient card: the display name and identifier hint, an `Always` [Switch] (the
 * `always_share` toggle), the count of shared recipes and a remove button.
 */
@Composable
private fun SharingRow(sharing: RecipeSharing, actions: RecipeActions) {
    // Uses the same shape and colours as the add form, so both cards look alike.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            horizontalAlignment = Alignment.Start,
        ) {
            // The text column takes weight 1f, so it fills the leftover width and the switch keeps
            // its natural size at the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Dimmed when the relation is no longer active.
                    Text(
                        text = sharing.displayName,
                        color = if (sharing.isActive) {
                            // Full-contrast name colour for an active relation.
                            MaterialTheme.colorScheme.onSurface
                        } else {
                            // Muted colour used when isActive is false.
                            MaterialTheme.colorScheme.onSurfaceVariant
                        },
                        style = MaterialTheme.typography.titleSmall,
                    )
                    // Short identifier, shown only when the server sends one.
                    sharing.identifierHint?.let {
                        // The hint value fills the placeholder of the formatted string resource.
                        Text(
                            text = stringResource(R.string.recipes_sharing_identifier_hint, it),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Text(
                        text = stringResource(R.string.recipes_sharing_always),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The switch shows sharing.alwaysShare and does not flip by itself. A tap sends
                // the recipient's userId and the new value, and the switch moves only once the
                // caller's rows change.
                Switch(
                    checked = sharing.alwaysShare,
                    onCheckedChange = { actions.onAlwaysShareChange(sharing.userId, it) },
                )
            }
            Text(
                text = stringResource(R.string.recipes_sharing_always_help),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Read-only count of the private recipes currently shared with this recipient.
            val grantsText = if (sharing.sharedRecipesCount > 0) {
                // Any count above zero uses the formatted string with the number, for example 3.
                // Zero or below falls through to the "none" string.
                stringResource(R.string.recipes_sharing_grants, sharing.sharedRecipesCount)
            } else {
                stringResource(R.string.recipes_sharing_grants_none)
            }
            Text(
                text = grantsText,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // Adds a text label to the dimmed name so an inactive relation is marked in words too.
            if (!sharing.isActive) {
                Text(
                    text = stringResource(R.string.recipes_sharing_inactive),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Passes the whole RecipeSharing row to the callback, while the switch passes only
            // userId.
            TextButton(
                onClick = { actions.onRemoveRecipientRequested(sharing) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.recipes_sharing_remove))
            }
        }
    }
}
