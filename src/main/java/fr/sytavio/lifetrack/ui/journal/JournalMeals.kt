/*
 * Builds the journal's meal section in Compose: one card per meal group, plus a section header for
 * the day and a column of attribution texts. Each card shows a header with kcal and entry count,
 * the group's fat, protein and carbs totals, an optional computed Nutri-Score, and a collapsible
 * list of food entries. MealCard holds no expansion state of its own. The caller owns `expanded`
 * and changes it through onToggle, and opening or deleting an entry is likewise handed back
 * through callbacks. Each entry row sits in a swipe-to-dismiss box, and a change of its settled
 * value triggers the delete callback.
 */
package fr.sytavio.lifetrack.ui.journal

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.journal.JournalEntry
import fr.sytavio.lifetrack.data.journal.MealGroup
import fr.sytavio.lifetrack.ui.components.FoodRow
import fr.sytavio.lifetrack.ui.components.LifeTrackFormat
import fr.sytavio.lifetrack.ui.components.SectionHeader
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadge
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreBadgeDefaults
import fr.sytavio.lifetrack.ui.nutriscore.NutriScoreSection
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.Macro
import fr.sytavio.lifetrack.ui.theme.macroColors

/**
 * Un [MealCard] : l'en-tête (libellé · sous-titre · actions), les macros et le
 * Nutri-Score du repas, puis la liste des entrées (swipe pour supprimer, appui pour
 * ouvrir). Le dépliage/repliage suit [expanded].
 */
@Composable
fun MealCard(
    group: MealGroup,
    /** Affiche le bouton d'ajout d'aliment. */
    canLog: Boolean,
    expanded: Boolean,
    onToggle: () -> Unit,
    onAddFood: () -> Unit,
    /** Appui sur une ligne. */
    onOpenEntry: (JournalEntry) -> Unit,
    /** Swipe confirmé sur une ligne. */
    onDeleteEntry: (JournalEntry) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The meal's journal label is computed once and used as the header title.
    val label = group.meal.journalLabel()
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Column(modifier = Modifier.padding(vertical = LifeTrackSpacing.medium)) {
            // L'en-tête entier plie/déplie le repas ; pas de clic quand le repas est vide.
            SectionHeader(
                title = label,
                subtitle = mealSubtitle(group.kcal, group.entries.size),
                modifier = Modifier
                    .then(
                        if (group.isEmpty) {
                            // An empty group gets a plain Modifier, so the header has no click
                            // target and no toggle label. This matches the chevron being hidden at
                            // the icon below.
                            Modifier
                        } else {
                            // The accessibility click label names what a tap will do: "collapse"
                            // while expanded, "expand" while collapsed. It flips together with the
                            // chevron drawable.
                            Modifier.clickable(
                                onClickLabel = stringResource(
                                    if (expanded) R.string.journal_meal_collapse else R.string.journal_meal_expand,
                                ),
                                role = Role.Button,
                                onClick = onToggle,
                            )
                        },
                    )
                    .padding(horizontal = LifeTrackSpacing.insideCard),
            ) {
                // When canLog is false, only the add button is hidden; a non-empty header can
                // still be tapped to expand or collapse.
                if (canLog) {
                    // Ajoute un aliment au repas.
                    TextButton(onClick = onAddFood) {
                        Text(stringResource(R.string.journal_meal_add))
                    }
                }
                if (!group.isEmpty) {
                    // The chevron carries no description of its own; the header's click label
                    // already states the action for accessibility.
                    Icon(
                        painter = painterResource(
                            if (expanded) R.drawable.ic_expand_less else R.drawable.ic_expand_more,
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // Macros du repas, uniquement s'il y a des aliments et donc un total.
            if (!group.isEmpty) {
                // Macros come first, then the Nutri-Score section, which appears only when the
                // group has a non-null nutriscore.
                MealMacros(
                    group = group,
                    modifier = Modifier.padding(horizontal = LifeTrackSpacing.insideCard, vertical = LifeTrackSpacing.tight),
                )
                // Nutri-Score calculé du repas, s'il existe.
                group.nutriscore?.let { nri ->
                    NutriScoreSection(
                        score = nri.score,
                        title = stringResource(R.string.nutriscore_meal_title),
                        badgeSize = NutriScoreBadgeDefaults.compact,
                        coverage = nri.coverage,
                        beverages = nri.beverages,
                        modifier = Modifier.padding(horizontal = LifeTrackSpacing.insideCard, vertical = LifeTrackSpacing.tight),
                    )
                }
            }

            // An empty meal shows a fixed message instead of a list, so the `expanded` flag has no
            // effect in that case.
            if (group.isEmpty) {
                Text(
                    text = stringResource(R.string.journal_meal_empty),
                    modifier = Modifier.padding(horizontal = LifeTrackSpacing.insideCard, vertical = LifeTrackSpacing.small),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Changes to `expanded` animate the whole entry list in or out, rather than
                // switching it abruptly.
                AnimatedVisibility(expanded) {
                    Column {
                        group.entries.forEach { entry ->
                            // `key` garde l'entrée associée à sa ligne et à son état de
                            // swipe quand la liste change.
                            key(entry.id) {
                                SwipeableEntryRow(
                                    entry = entry,
                                    onClick = { onOpenEntry(entry) },
                                    onDelete = { onDeleteEntry(entry) },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Les trois macros du repas, chacune avec sa valeur colorée en tête et son nom discret.
 */
@Composable
private fun MealMacros(
    group: MealGroup,
    modifier: Modifier = Modifier,
) {
    // FlowRow moves a macro to the next line when the card is too narrow, using the tight spacing
    // between rows.
    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.medium),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        // The order is fixed: fat, then protein, then carbs.
        MealMacro(Macro.FAT, group.fatG)
        MealMacro(Macro.PROTEIN, group.proteinG)
        MealMacro(Macro.CARBS, group.carbsG)
    }
}

/**
 * Formats the grams with LifeTrackFormat.grams, inserts the result into the journal_meal_macro
 * string and tints it with the macro's theme colour. The macro's name follows in smaller, muted
 * text.
 */
@Composable
private fun MealMacro(macro: Macro, grams: Double) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.journal_meal_macro, LifeTrackFormat.grams(grams)),
            color = MaterialTheme.macroColors.of(macro),
            style = MaterialTheme.typography.labelLarge,
        )
        Text(
            text = stringResource(macro.labelRes),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Une ligne d'aliment enveloppée d'un [SwipeToDismissBox] : un swipe confirmé supprime
 * l'entrée ; le fond rouge indique le sens du geste.
 */
@Composable
private fun SwipeableEntryRow(
    entry: JournalEntry,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // The swipe state is remembered inside the entry's key block, so it stays with the same entry
    // when the list is reordered or shrinks.
    val state = rememberSwipeToDismissBoxState()
    // Toute valeur autre que Settled signifie un swipe confirmé : on supprime l'entrée.
    val currentValue = state.currentValue
    // The effect re-runs each time the settled value changes. For example, a row first composes as
    // Settled, so nothing happens. After an end-to-start swipe passes the threshold, the value
    // becomes EndToStart, and onDelete is called once.
    LaunchedEffect(currentValue) {
        if (state.currentValue != SwipeToDismissBoxValue.Settled) onDelete()
    }
    // backgroundContent is drawn under the row and becomes visible as the row is dragged aside.
    SwipeToDismissBox(
        state = state,
        backgroundContent = {
            // Alignement selon le sens du geste en cours.
            DeleteBackground(direction = state.dismissDirection)
        },
    ) {
        // The trailing badge is passed only when the entry has a nutriscore and that score has a
        // grade; otherwise trailing is null. The row gets the card's container colour as its
        // background, so the red delete layer stays hidden until the row moves.
        FoodRow(
            name = entry.name,
            brand = entry.brand,
            supporting = entrySupporting(entry),
            imageUrl = entry.imageUrl,
            icon = entry.imageKind.glyphRes(),
            onClick = onClick,
            trailing = entry.nutriscore?.takeIf { it.hasGrade }?.let { score -> @Composable { NutriScoreBadge(score = score) } },
            modifier = Modifier.background(MaterialTheme.colorScheme.surfaceContainer),
        )
    }
}

@Composable
private fun DeleteBackground(direction: SwipeToDismissBoxValue) {
    // A start-to-end swipe puts the icon at the start edge. End-to-start and Settled both fall to
    // the end edge.
    val alignment = when (direction) {
        SwipeToDismissBoxValue.StartToEnd -> Alignment.CenterStart
        else -> Alignment.CenterEnd
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(horizontal = LifeTrackSpacing.extraLarge),
        contentAlignment = alignment,
    ) {
        // Unlike the chevron, this icon has a content description, because it is the only sign of
        // the delete action.
        Icon(
            painter = painterResource(R.drawable.ic_journal_delete),
            contentDescription = stringResource(R.string.journal_entry_delete),
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.onErrorContainer,
        )
    }
}

/**
 * Crédits et mentions des données affichées, un texte par ligne.
 */
@Composable
fun JournalAttributions(
    texts: List<String>,
    modifier: Modifier = Modifier,
) {
    // An empty list still produces a padded, full-width column with no text in it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = LifeTrackSpacing.insideCard),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.tight),
    ) {
        texts.forEach { text ->
            Text(
                text = text,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * En-tête de la section "Repas" : nombre d'entrées et kcal du jour.
 */
@Composable
fun MealsSectionHeader(
    entryCount: Int,
    kcal: Double,
    modifier: Modifier = Modifier,
) {
    // Reuses mealSubtitle with the day's totals, so this header is worded the same way as each
    // meal card's header. Note that kcal comes first and the entry count second.
    SectionHeader(
        title = stringResource(R.string.journal_meals_title),
        subtitle = mealSubtitle(kcal, entryCount),
        modifier = modifier,
    )
}
