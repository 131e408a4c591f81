/*
 * Builds the explanatory card for a training exercise from either a catalog exercise or a live
 * item. Both sources are first mapped into an ExerciseGuidanceContent, and they differ mainly in
 * how equipment is handled: a TrainingExercise yields Known or Unknown equipment, while a LiveItem
 * always yields NotAsked. ExerciseGuidance wraps a header row and the body in a card.
 * ExerciseGuidanceBody renders only the sections that have data and can be used without the card.
 * The YouTube button builds its search link only when it is clicked.
 */
package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.training.LiveItem
import fr.sytavio.lifetrack.data.training.TrainingExercise
import fr.sytavio.lifetrack.ui.common.Explanation
import fr.sytavio.lifetrack.ui.common.NumberedStep
import fr.sytavio.lifetrack.ui.settings.openUrl
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import java.net.URLEncoder
import kotlin.text.Charsets

/** Le contenu explicatif d'une fiche : l'équipement compatible est [GuidanceEquipment.Known]
 * quand la fiche le porte, [GuidanceEquipment.Unknown] sinon. */
fun TrainingExercise.guidance(): ExerciseGuidanceContent = ExerciseGuidanceContent(
    picto = effectivePicto,
    muscles = muscles,
    executionSteps = executionSteps,
    commonMistake = commonMistake,
    youtubeQuery = youtubeQuery,
    inCatalog = inCatalog,
    equipment = compatibleEquipment?.let { GuidanceEquipment.Known(it) } ?: GuidanceEquipment.Unknown,
)

/** Le contenu explicatif d'une fiche live : l'équipement compatible n'y est pas demandé. */
fun LiveItem.guidance(): ExerciseGuidanceContent = ExerciseGuidanceContent(
    picto = effectivePicto,
    muscles = muscles,
    executionSteps = executionSteps,
    commonMistake = commonMistake,
    youtubeQuery = youtubeQuery,
    equipment = GuidanceEquipment.NotAsked,
)

/** La carte explicative (titre + corps), pour la fiche détachée comme pour la bulle inline. */
@Composable
fun ExerciseGuidance(content: ExerciseGuidanceContent, modifier: Modifier = Modifier) {
    // The card always fills the available width, whatever modifier the caller passes, because
    // fillMaxWidth is chained onto it.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainer),
    ) {
        Column(
            modifier = Modifier.padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
        ) {
            // Header row: the picto, then the title, which takes all remaining width through
            // weight(1f), then the optional badge pushed to the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null picto is passed on as an empty string, because ExercisePicto receives a
                // non-null value here.
                ExercisePicto(picto = content.picto.orEmpty())
                Text(
                    text = stringResource(R.string.training_exercise_guidance),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                )
                // The catalog badge appears only when inCatalog is true. LiveItem.guidance never
                // sets inCatalog itself.
                if (content.inCatalog) {
                    Text(
                        text = stringResource(R.string.training_exercise_catalog_badge),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The body is the same composable used on its own elsewhere, so the two views stay
            // identical below the header.
            ExerciseGuidanceBody(content)
        }
    }
}

/** La carte explicative d'une fiche. */
@Composable
fun ExerciseGuidance(exercise: TrainingExercise, modifier: Modifier = Modifier) {
    // Passing through guidance() makes the equipment Known when compatibleEquipment is non-null
    // and Unknown otherwise.
    ExerciseGuidance(exercise.guidance(), modifier)
}

/** Le corps seul (muscles → YouTube → équipement), sans en-tête ni conteneur. */
@Composable
fun ExerciseGuidanceBody(content: ExerciseGuidanceContent, modifier: Modifier = Modifier) {
    // The context is read here during composition and captured by the onClick lambda below, which
    // is not a composable scope and so cannot read LocalContext itself.
    val context = LocalContext.current
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(LifeTrackSpacing.small),
    ) {
        // Every section is skipped when its data is empty or null, so a sparse entry shows only
        // what it has.
        if (content.muscles.isNotEmpty()) {
            Text(
                text = stringResource(R.string.training_exercise_muscles),
                style = MaterialTheme.typography.labelLarge,
            )
            // For example, muscles ["quadriceps", "glutes"] become "quadriceps, glutes".
            Text(
                text = content.muscles.joinToString(LIST_SEPARATOR),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        if (content.executionSteps.isNotEmpty()) {
            Text(
                text = stringResource(R.string.training_exercise_execution),
                style = MaterialTheme.typography.labelLarge,
            )
            // Indexes start at 0, so index + 1 numbers three steps as 1, 2 and 3.
            content.executionSteps.forEachIndexed { index, step ->
                NumberedStep(index = index + 1, text = step)
            }
        }
        content.commonMistake?.let { mistake ->
            Text(
                text = stringResource(R.string.training_exercise_mistake),
                style = MaterialTheme.typography.labelLarge,
            )
            Explanation(text = mistake)
        }
        // The URL is built only when the button is clicked, from the query as stored in the
        // content.
        content.youtubeQuery?.let { query ->
            OutlinedButton(
                onClick = { openUrl(context, youtubeSearchUrl(query)) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The icon has no content description because the button's text already labels the
                // action.
                Icon(
                    imageVector = Icons.Default.OpenInNew,
                    contentDescription = null,
                    modifier = Modifier.padding(end = LifeTrackSpacing.small),
                )
                Text(text = stringResource(R.string.training_exercise_youtube))
            }
            Explanation(R.string.training_exercise_youtube_help)
        }
        // The "no guidance" note comes after the optional sections and before the equipment, and
        // appears only when the content reports isSilent.
        if (content.isSilent) {
            Explanation(R.string.training_exercise_guidance_none)
        }
        // This call is always made. The equipment composable decides for itself whether anything
        // is drawn.
        ExerciseCompatibleEquipment(content.equipment)
    }
}

/** L'équipement compatible ou son état dégradé, selon le tri-état [GuidanceEquipment]. */
@Composable
private fun ExerciseCompatibleEquipment(equipment: GuidanceEquipment) {
    when (equipment) {
        // Données non demandées : rien ne s'affiche.
        GuidanceEquipment.NotAsked -> Unit
        // Équipement inconnu : distinct d'une vraie collection vide.
        GuidanceEquipment.Unknown -> Explanation(R.string.training_exercise_equipment_unknown)
        is GuidanceEquipment.Known -> {
            // Collection réelle mais vide : rien à lister.
            if (equipment.kinds.isEmpty()) return
            // This is reached only for Known equipment with at least one kind, so the heading
            // never appears above an empty list.
            Text(
                text = stringResource(R.string.training_exercise_equipment),
                style = MaterialTheme.typography.labelLarge,
            )
            // Each kind is resolved to its localized label before joining. For example, two kinds
            // give "labelA, labelB".
            Text(
                text = equipment.kinds
                    .map { stringResource(it.labelRes()) }
                    .joinToString(LIST_SEPARATOR),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * This separator is shared by the muscle list and the equipment list, so both read the same way.
 */
private const val LIST_SEPARATOR = ", "
/**
 * The encoded query is appended directly after "search_query=". For example, "  squat jump " is
 * trimmed to "squat jump", and URLEncoder turns the space into "+", giving
 * search_query=squat+jump. Non-ASCII characters become UTF-8 percent escapes.
 */
private const val YOUTUBE_SEARCH = "https://www.youtube.com/results?search_query="

/** Recherche YouTube standard : la requête est rognée puis encodée en UTF-8. */
fun youtubeSearchUrl(query: String): String =
    YOUTUBE_SEARCH + URLEncoder.encode(query.trim(), Charsets.UTF_8.name())
