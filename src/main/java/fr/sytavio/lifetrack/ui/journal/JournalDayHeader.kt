package fr.sytavio.lifetrack.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import java.time.LocalDate

/**
 * Both arrows share this fixed size, so the free width left to the weighted date column is centred
 * on the header and the date stays visually centred.
 */
private val TouchTarget = 44.dp

/**
 * Date header for the journal, with previous/next day navigation chevrons
 * and a "return to today" shortcut.
 *
 * The day label is shown as the title; unless it already is the absolute
 * date, the short calendar date is shown beneath it. The next-day chevron is
 * disabled when [canGoForward] is false.
 *
 * An optional [staleLabel] (e.g. "Updated 12 min ago") is shown in the row
 * below the date, next to the "return to today" button.
 */
@Composable
fun JournalDayHeader(
    date: LocalDate,
    today: LocalDate,
    canGoForward: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onReturnToToday: () -> Unit,
    modifier: Modifier = Modifier,
    staleLabel: String? = null,
) {
    // Computed once and used both as the title and to decide whether the short date line below is
    // needed.
    val label = JournalDates.label(date, today)
    Column(
        modifier = modifier.fillMaxWidth(),
    ) {
        // Arrows framing a centered date: the inner Column takes all the free
        // width between the arrows and centers its own content, so the date
        // can never touch an arrow.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Going back is never blocked here; the header sets no lower bound on the date.
            ArrowButton(
                iconRes = R.drawable.ic_journal_chevron_left,
                contentDescription = stringResource(R.string.journal_previous_day),
                enabled = true,
                onClick = onPrevious,
            )

            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A single line with ellipsis keeps the header height fixed when a label is wider
                // than the space between the arrows.
                Text(
                    text = label.text(),
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Show the concrete calendar date under the word; the absolute
                // label already is the date.
                if (label !is DayLabel.Absolute) {
                    Text(
                        text = JournalDates.formatShort(date),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }

            ArrowButton(
                iconRes = R.drawable.ic_journal_chevron_right,
                contentDescription =
                    stringResource(
                        if (canGoForward) {
                            R.string.journal_next_day
                        } else {
                            // When forward navigation is blocked, screen readers get a different
                            // description instead of just a disabled button.
                            R.string.journal_next_day_blocked
                        },
                    ),
                enabled = canGoForward,
                onClick = onNext,
            )
        }

        // The second row is composed only when it has something to show. On today with no stale
        // label, the header is just the arrow row, with no empty gap.
        if (date != today || staleLabel != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center,
            ) {
                // Returning to today would do nothing while already on it, so the button is left
                // out.
                if (date != today) {
                    TextButton(onClick = onReturnToToday) { Text(stringResource(R.string.journal_return_to_today)) }
                }
                if (staleLabel != null) {
                    Text(
                        text = staleLabel,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Fixed-size chevron button. The disabled state sets both the click handling and the dimmed tint,
 * so they always match.
 */
@Composable
private fun ArrowButton(
    iconRes: Int,
    contentDescription: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    IconButton(
        onClick = onClick,
        modifier = Modifier.size(TouchTarget),
        enabled = enabled,
    ) {
        // The chevron is dimmed when navigation in its direction is disabled.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(22.dp),
            tint = if (enabled) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.outlineVariant,
        )
    }
}
