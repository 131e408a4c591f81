/*
 * Renders a log of sync events inside a Material 3 scaffold with a back button. EventLogScreen
 * adds the top bar and hands its insets to EventLogContent, which shows either a centered empty
 * message or a lazy list of EventRow items. Each row compares the event time with the caller's
 * now, so relative labels change only when the caller passes a new instant. The outcome type picks
 * the row's icon, tint and detail lines.
 */
package fr.sytavio.lifetrack.ui.log

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.sync.SyncEvent
import fr.sytavio.lifetrack.sync.SyncOutcome
import fr.sytavio.lifetrack.ui.text.frenchLabel
import fr.sytavio.lifetrack.ui.text.labelRes
import fr.sytavio.lifetrack.ui.text.RelativeTimeFormatter
import fr.sytavio.lifetrack.ui.theme.LocalSemanticColors
import java.time.Instant

/** The sync event log: a French relative timestamp, the trigger and mode, and an outcome mark per
 *  row. With an empty log it shows a neutral line. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventLogScreen(
    events: List<SyncEvent>,
    now: Instant,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.log_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The back action is a text label, not an icon.
                        Text(stringResource(R.string.common_back))
                    }
                },
            )
        },
    ) { insets ->
        EventLogContent(events = events, now = now, modifier = Modifier.padding(insets))
    }
}

/** The log body without the top app bar. */
@Composable
fun EventLogContent(
    events: List<SyncEvent>,
    now: Instant,
    modifier: Modifier = Modifier,
) {
    // With no events, only the centered message is composed and the list is skipped.
    if (events.isEmpty()) {
        Box(modifier = modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.log_empty),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Returning early keeps the list and its padding out of the empty state; the caller's
        // modifier is still applied in either branch.
        return
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // Keys come from event ids, so they must be unique within the list, because Compose
        // rejects duplicate keys in a lazy list.
        items(events, key = { it.id }) { event ->
            EventRow(event, now)
            // The divider follows every row, including the last one.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}

@Composable
private fun EventRow(event: SyncEvent, now: Instant) {
    val semantic = LocalSemanticColors.current
    // Taking now from the caller instead of the clock gives every row the same reference instant
    // within one composition.
    val when_ = RelativeTimeFormatter.describe(event.at, now)
    // Any outcome other than Success gets the close icon and the error tint.
    val success = event.outcome is SyncOutcome.Success
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon has no content description because the text below already states the result;
        // the top padding lowers it toward the first text line under top alignment.
        Icon(
            painter = painterResource(if (success) R.drawable.ic_check else R.drawable.ic_close),
            contentDescription = null,
            tint = if (success) semantic.positive else MaterialTheme.colorScheme.error,
            modifier = Modifier.size(18.dp).padding(top = 2.dp),
        )
        Spacer(Modifier.width(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row {
                Text(text = when_.frenchLabel(),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The suffix format receives the resolved trigger label first and the mode label
                // second.
                Text(
                    text = stringResource(
                        R.string.log_trigger_suffix,
                        stringResource(event.trigger.labelRes()),
                        stringResource(event.mode.labelRes()),
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Binding the outcome here lets each branch read its own fields through the smart
            // cast.
            when (val outcome = event.outcome) {
                is SyncOutcome.Success -> Text(
                    text = if (outcome.sent == 0) {
                        // A sent count of zero shows the nothing-new text and hides the other
                        // counts, whatever their values.
                        stringResource(R.string.status_nothing_new)
                    } else {
                        // Five counts fill the format in this order: for example sent 5, inserted
                        // 3, updated 1, duplicates 1, rejected 0.
                        stringResource(
                            R.string.log_success_counts,
                            outcome.sent,
                            outcome.inserted,
                            outcome.updated,
                            outcome.duplicates,
                            outcome.rejected,
                        )
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                is SyncOutcome.Failure -> Column {
                    Text(
                        text = stringResource(outcome.failure.labelRes()),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // The server message appears as raw text, and only when it is not null.
                    outcome.serverMessage?.let {
                        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }
                    // The queued line appears only for a positive count, so zero hides it.
                    if (outcome.queued > 0) {
                        Text(
                            text = stringResource(R.string.log_queued, outcome.queued),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}
