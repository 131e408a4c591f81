/*
 * Draws today's training card in Compose from a TrainingUiState and passes every user action to
 * callbacks in TrainingActions, so these composables keep no state of their own. TrainingTodayCard
 * stacks a header, a body picked from the state, a start-live button and an optional notice line.
 * TrainingBody checks the state flags in a fixed priority order and only falls through to the item
 * list when none of them holds. The item list walks the groups, with optional session headings,
 * and places dividers between rows. The showNotes flag passes from the card down to the session
 * headings and item rows, where it gates the warm-up and note text and the sport-type and guidance
 * callbacks.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.TrainingDaySession
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.semanticColors

/**
 * Today's training card: a header (optionally opening the day's detail), a body matching the current state,
 * a full-width button to start live training, and an optional notice line.
 */
@Composable
fun TrainingTodayCard(
    state: TrainingUiState,
    actions: TrainingActions,
    modifier: Modifier = Modifier,
    /** Opens the day's detail view. Null, or a state with no detail yet, leaves [TrainingHeader] static, so the
     * card only looks tappable when it is. */
    onOpenDetail: (() -> Unit)? = null,
    /** Shows the session warm-up and notes, and enables the per-item sport-type and guidance actions. */
    showNotes: Boolean = false,
) {
    // Both the clickable modifier and the chevron read this one value, so the header never shows a
    // chevron without being tappable, and never the reverse.
    val open = onOpenDetail != null && state.hasDetail
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        ) {
            TrainingHeader(
                state = state,
                modifier = if (open) {
                    Modifier.clickable(
                        role = Role.Button,
                        onClickLabel = stringResource(R.string.training_open_content_description),
                        onClick = { onOpenDetail?.invoke() },
                    )
                } else {
                    Modifier
                },
                showChevron = open,
            )

            TrainingBody(state = state, actions = actions, showNotes = showNotes)

            // The start-live button is shown in every body state, including loading, error, rest
            // day and no plan, because it sits outside TrainingBody's branch choice.
            FilledTonalButton(
                onClick = actions.onStartLive,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The icon is decorative because the text beside it already labels the button.
                Icon(
                    painter = painterResource(R.drawable.ic_nav_activity),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(LifeTrackSpacing.small))
                Text(stringResource(R.string.training_live_start))
            }

            // The notice is drawn last, after the button, and only when the state carries one;
            // noticeText resolves its wording.
            state.notice?.let { NoticeLine(it) }
        }
    }
}

/**
 * Lays out the card title row: a status icon, the session name with an optional stale label, a
 * done/total count and an optional chevron.
 */
@Composable
private fun TrainingHeader(
    state: TrainingUiState,
    modifier: Modifier = Modifier,
    showChevron: Boolean = false,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_nav_activity),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            // Positive tint once the day is complete, primary otherwise.
            tint = if (state.isComplete) {
                MaterialTheme.semanticColors.positive
            } else {
                MaterialTheme.colorScheme.primary
            },
        )
        Column(modifier = Modifier.weight(1f)) {
            // Falls back to the generic card title when there is no day or the day has no session
            // name.
            Text(
                text = state.day?.sessionName ?: stringResource(R.string.training_card_title),
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            state.staleLabel?.let { label ->
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The count is hidden when total is 0; with 2 done of 5, doneCount 2 and total 5 are
        // passed as the format arguments.
        if (state.total > 0) {
            Text(
                text = stringResource(R.string.training_progress, state.doneCount, state.total),
                style = MaterialTheme.typography.titleSmall,
                color = if (state.isComplete) {
                    MaterialTheme.semanticColors.positive
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                },
            )
        }
        // showChevron comes from the card's open flag, so the chevron appears only alongside the
        // click modifier.
        if (showChevron) {
            Icon(
                painter = painterResource(R.drawable.ic_journal_chevron_right),
                // Decorative: the header's click label already describes the action.
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Picks exactly one body for the card from the state flags.
 */
@Composable
private fun TrainingBody(
    state: TrainingUiState,
    actions: TrainingActions,
    showNotes: Boolean,
) {
    // The first true branch wins, so a loading state hides an error, and unavailable outranks
    // error, rest day and no plan; reordering these branches changes what the user sees when
    // several flags are true at once.
    when {
        state.showsLoading -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.primary,
            )
            Muted(stringResource(R.string.training_loading))
        }

        state.unavailable -> Explain(
            title = stringResource(R.string.training_unavailable_title),
            body = stringResource(R.string.training_unavailable_body),
        )

        state.showsError -> Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            // A null error message leaves the body empty under the error title.
            Explain(
                title = stringResource(R.string.training_error_title),
                body = state.error.orEmpty(),
                titleColor = MaterialTheme.colorScheme.error,
            )
            // Zero content padding lines the retry label up with the explanation text above it.
            TextButton(onClick = actions.onRetry, contentPadding = PaddingValues(0.dp)) {
                Text(stringResource(R.string.state_retry))
            }
        }

        state.isRestDay -> Explain(
            title = stringResource(R.string.training_rest_title),
            body = stringResource(R.string.training_rest_body),
        )

        state.hasNoPlan -> Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
            Explain(
                title = stringResource(R.string.training_none_title),
                body = stringResource(R.string.training_none_body),
            )
            // With no plan, the only action offered is opening the program through
            // actions.onOpenProgram.
            FilledTonalButton(onClick = actions.onOpenProgram) {
                Text(stringResource(R.string.training_none_action))
            }
        }

        else -> TrainingItems(state = state, actions = actions, showNotes = showNotes)
    }
}

/**
 * Renders the grouped item rows and, once the day is complete, a final all-done line.
 */
@Composable
private fun TrainingItems(
    state: TrainingUiState,
    actions: TrainingActions,
    showNotes: Boolean,
) {
    // The headings choice is read once and used both for drawing headings and for deciding the
    // dividers between groups.
    val showSessionHeader = state.showsSessionHeadings
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small)) {
        state.groups.forEachIndexed { groupIndex, group ->
            if (showSessionHeader) SessionHeading(
                session = group.session,
                doneCount = group.doneCount,
                total = group.items.size,
                showNote = showNotes,
            )

            Column {
                // Example: two groups of two items each give one divider per group when headings
                // are shown, but three dividers for the four rows without headings, because the
                // second group's first row also gets one.
                group.items.forEachIndexed { index, item ->
                    // Without headings, groups after the first are separated from the previous one by a divider.
                    if (index > 0 || (!showSessionHeader && groupIndex > 0)) {
                        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    }
                    // The sport-type action is offered whenever notes are shown; guidance also
                    // needs state.hasGuidance(item), otherwise a null callback is passed.
                    TrainingItemRow(
                        item = item,
                        busy = state.isBusy(item),
                        onToggle = { done -> actions.onToggle(item, done) },
                        showNote = showNotes,
                        picto = state.pictoOf(item),
                        onDeclareSportTypes = if (showNotes) {
                            { actions.onDeclareSportTypes(item) }
                        } else {
                            null
                        },
                        onOpenGuidance = if (showNotes && state.hasGuidance(item)) {
                            { actions.onOpenGuidance(item) }
                        } else {
                            null
                        },
                    )
                }
            }
        }

        // The all-done message follows the last group and uses the same positive colour as the
        // header's complete state.
        if (state.isComplete) {
            Text(
                text = stringResource(R.string.training_all_done),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.semanticColors.positive,
                modifier = Modifier.padding(top = LifeTrackSpacing.small),
            )
        }
    }
}

/**
 * Draws one group's heading: name, optional kind label, done/total count and, when asked, the
 * warm-up and note.
 */
@Composable
private fun SessionHeading(
    session: TrainingDaySession?,
    doneCount: Int,
    total: Int,
    showNote: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null session falls back to a shared "other" label, so items with no session still
            // get a heading.
            Text(
                text = session?.name ?: stringResource(R.string.training_session_other),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The kind label appears only when the session has a kind and sessionKindLabelRes maps
            // it to a resource.
            session?.kind?.let { sessionKindLabelRes(it) }?.let { label ->
                Text(
                    text = stringResource(label),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Here total is the group's item count, so an empty group shows no count.
            if (total > 0) {
                Text(
                    text = stringResource(R.string.training_progress, doneCount, total),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // Session warm-up and note, only when the caller asks for them.
        if (showNote) {
            // The warm-up value is passed as a format argument to the warm-up string, whereas the
            // note below is shown verbatim.
            session?.warmup?.let {
                Text(
                    text = stringResource(R.string.training_session_warmup, it),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            session?.note?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/**
 * Draws a notice as a small icon and text line.
 */
@Composable
private fun NoticeLine(notice: TrainingNotice) {
    // The warning colour is read once and used for both the icon and the text in the non-error
    // case.
    val warning = MaterialTheme.semanticColors.warning
    val text = noticeText(notice)
    Row(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // isError switches the icon and the colour together: warning icon in the error colour, or
        // cloud-off icon in the warning colour.
        Icon(
            painter = painterResource(
                if (notice.isError) R.drawable.ic_warning else R.drawable.ic_cloud_off,
            ),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = if (notice.isError) MaterialTheme.colorScheme.error else warning,
        )
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = if (notice.isError) MaterialTheme.colorScheme.error else warning,
        )
    }
}

/** Resolves a [TrainingNotice] to its localized text — a server message passes through as is. */
@Composable
fun noticeText(notice: TrainingNotice): String {
    // A server message takes precedence over the resource fields and is returned without any
    // formatting.
    notice.serverMessage?.let { return it }
    val count = notice.count
    val plural = notice.plural
    // The plural resource is used only when both plural and count are present; a count of 3 picks
    // the quantity form for 3 and also fills in 3 as the argument. A plural with no count falls
    // through to the plain text resource.
    return if (plural != null && count != null) {
        pluralStringResource(plural, count, count)
    } else if (count != null) {
        stringResource(notice.text, count)
    } else {
        stringResource(notice.text)
    }
}

/**
 * Draws a title over a muted body, shared by the unavailable, error, rest and no-plan states.
 */
@Composable
private fun Explain(
    title: String,
    body: String,
    titleColor: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.onSurface,
) {
    Column(verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight)) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            color = titleColor,
        )
        Muted(body)
    }
}

/**
 * Small text in the secondary colour, used for the loading label and the explanation bodies.
 */
@Composable
private fun Muted(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
