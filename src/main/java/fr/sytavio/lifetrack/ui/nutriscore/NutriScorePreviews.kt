/*
 * Defines sample Nutri-Score data and Compose previews of the badge and section. There are two
 * fixtures: a published score with a full breakdown and an unavailable score with a reason text.
 * Each preview wraps its content in LifeTrackTheme, then PreviewSurface. The theme must sit
 * outside, because PreviewSurface reads its background from the enclosing colour scheme.
 * GRADE_COLORS alone drives the badge row.
 */
package fr.sytavio.lifetrack.ui.nutriscore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.data.nutriscore.NutriBreakdown
import fr.sytavio.lifetrack.data.nutriscore.NutriComponent
import fr.sytavio.lifetrack.data.nutriscore.NutriScore
import fr.sytavio.lifetrack.data.nutriscore.NutriStatus
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

private const val ATTRIBUTION =
    "Nutri-Score — Santé publique France. Données produits\u00a0: Open Food Facts (ODbL)"

/**
 * Grades a to e paired with hex colours. The badge preview iterates in list order, so reordering
 * these pairs reorders the badges. The "b" entry matches the colorHex of the published fixture.
 */
internal val GRADE_COLORS = listOf(
    "a" to "#038141",
    "b" to "#85BB2F",
    "c" to "#FECB02",
    "d" to "#EE8100",
    "e" to "#E63E11",
)

// ── Fixtures de prévisualisation ──────────────────────────────────────────────

internal val published = NutriScore(
    grade = "b", status = NutriStatus.PUBLISHED,
    version = "2023", scale = "general", points = 1,
    colorHex = "#85BB2F", label = "Nutri-Score B",
    sourceLabel = "Open Food Facts",
    breakdown = NutriBreakdown(
        negativePoints = 5, positivePoints = 4,
        components = listOf(
            NutriComponent("energy", "Énergie", 1243.0, "kJ", 3, 10),
            NutriComponent("sugars", "Sucres", 4.8, "g", 1, 15),
            NutriComponent("sat_fat", "Acides gras saturés", 0.9, "g", 0, 10),
            NutriComponent("salt", "Sel", 0.42, "g", 2, 20),
            NutriComponent("protein", "Protéines", 8.2, "g", 3, 7, direction = "positive"),
            NutriComponent("fibre", "Fibres", null, "g", 0, 5, direction = "positive"),
        ),
    ),
    assumptions = listOf("Fibres non déclarées\u00a0: 0 point."),
    notice =
        "Le Nutri-Score compare des produits entre eux, à l'intérieur d'une même " +
            "famille. Il est calculé pour 100 g ou 100 ml, quelle que soit la quantité " +
            "consommée.",
    attribution = ATTRIBUTION,
)

/**
 * Sets only the status, the reason and its texts. Grade, colour, points and breakdown are left at
 * whatever NutriScore defaults to.
 */
internal val unavailable = NutriScore(
    status = NutriStatus.UNAVAILABLE,
    label = "Non calculé", reason = "not_fetched_yet",
    reasonLabel =
        "Cette fiche a été enregistrée avant l'ajout du Nutri-Score\u00a0; elle se " +
            "complétera au prochain scan.",
    notice =
        "Le Nutri-Score compare des produits entre eux, à l'intérieur d'une même " +
            "famille. Il est calculé pour 100 g ou 100 ml, quelle que soit la quantité " +
            "consommée.",
    attribution = ATTRIBUTION,
)

// ── Badge : les cinq grades ────────────────────────────────────────────────────

@Preview(showBackground = true)
@Composable
private fun BadgeScalePreview() {
    LifeTrackTheme {
        PreviewSurface {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Draws one badge per pair, left to right. The label keeps the lowercase grade,
                // for example "Nutri-Score b".
                for ((grade, hex) in GRADE_COLORS) {
                    // Each badge gets only grade, status, colour and label. Every other field
                    // stays at its NutriScore default.
                    NutriScoreBadge(
                        score = NutriScore(
                            grade = grade,
                            status = NutriStatus.PUBLISHED,
                            colorHex = hex,
                            label = "Nutri-Score $grade",
                        ),
                    )
                }
            }
        }
    }
}

// ── Section : calculé, puis non calculé ───────────────────────────────────────

@Preview(showBackground = true)
@Composable
private fun PublishedSectionPreview() {
    LifeTrackTheme {
        // Uses the published fixture, so the section has a breakdown with negative and positive
        // components to show. That includes fibre with a null value.
        PreviewSurface { NutriScoreSection(score = published) }
    }
}

@Preview(showBackground = true)
@Composable
private fun UnavailableSectionPreview() {
    LifeTrackTheme {
        PreviewSurface { NutriScoreSection(score = unavailable) }
    }
}

// ── Repas : calculé, puis non calculé ─────────────────────────────────────────

@Preview(showBackground = true)
@Composable
private fun MealSectionPreview() {
    LifeTrackTheme {
        PreviewSurface {
            // Stacks the published and unavailable sections 16.dp apart on one surface, so both
            // states can be compared side by side.
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                NutriScoreSection(score = published)
                NutriScoreSection(score = unavailable)
            }
        }
    }
}

/** Surface commune des aperçus, sur la couleur `surfaceContainer`. */
@Composable
internal fun PreviewSurface(content: @Composable () -> Unit) {
    // The colour comes from MaterialTheme.colorScheme, so it only matches the app when this is
    // called inside LifeTrackTheme.
    Surface(color = MaterialTheme.colorScheme.surfaceContainer) {
        // Fills the width, pads by LifeTrackSpacing.large, and aligns children to the top-start.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(LifeTrackSpacing.large),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // content is a plain composable lambda, not a ColumnScope one. Its children still
            // stack vertically in this Column, but callers cannot use Column-only modifiers such
            // as weight.
            content()
        }
    }
}
