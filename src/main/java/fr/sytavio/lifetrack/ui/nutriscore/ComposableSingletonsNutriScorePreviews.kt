/*
 * Holds the composable lambdas the Nutri-Score previews render, built from fixed score values.
 * Each content lambda has a matching Preview lambda that passes it to PreviewSurface, so the
 * content can be used on its own or wrapped. badgeRow draws a badge for each GRADE_COLORS entry
 * and then the unavailable badge. The section lambdas pass the published, unavailable or a
 * hand-built meal score to NutriScoreSection, and the meal one also passes coverage, beverages and
 * the compact badge size.
 */
package fr.sytavio.lifetrack.ui.nutriscore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import fr.sytavio.lifetrack.data.nutriscore.MealNutriScore
import fr.sytavio.lifetrack.data.nutriscore.NutriCoverage
import fr.sytavio.lifetrack.data.nutriscore.NutriScore
import fr.sytavio.lifetrack.data.nutriscore.NutriStatus
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing

// Composable contents shown by the Nutri-Score previews.
internal object ComposableSingletonsNutriScorePreviews {

  // One published badge per grade, followed by the "unavailable" badge.
  internal val badgeRow: @Composable () -> Unit = {
    Row(
      horizontalArrangement = Arrangement.spacedBy(
        LifeTrackSpacing.small
      ),
      verticalAlignment = Alignment.Top,
    ) {
      // Each pair gives the grade first and its hex colour second, and the label upper-cases the
      // grade, so "a" becomes "Nutri-Score A".
      for (pair in GRADE_COLORS) {
        val grade = pair.component1()
        NutriScoreBadge(
          NutriScore(
            grade = grade,
            status = NutriStatus.PUBLISHED,
            colorHex = pair.component2(),
            label = "Nutri-Score ${grade.uppercase()}",
          ),
        )
      }
      // Drawn after the loop, so the unavailable badge always ends the row.
      NutriScoreBadge(unavailable)
    }
  }

  /**
   * Wraps badgeRow rather than repeating its body, so both lambdas show the same row.
   */
  internal val badgeRowPreview: @Composable () -> Unit = {
    PreviewSurface(badgeRow)
  }

  /**
   * Renders the section bare, with only the score passed to NutriScoreSection.
   */
  internal val publishedSection: @Composable () -> Unit = {
    NutriScoreSection(published)
  }

  internal val publishedSectionPreview: @Composable () -> Unit = {
    PreviewSurface(publishedSection)
  }

  internal val unavailableSection: @Composable () -> Unit = {
    NutriScoreSection(unavailable)
  }

  internal val unavailableSectionPreview: @Composable () -> Unit = {
    PreviewSurface(unavailableSection)
  }

  // A computed meal score with its coverage and a separately graded beverage.
  internal val mealSection: @Composable () -> Unit = {
    val meal = MealNutriScore(
      NutriScore(
        grade = "c",
        status = NutriStatus.COMPUTED,
        version = "2023",
        scale = "general",
        points = 8,
        colorHex = "#FECB02",
        label = "Nutri-Score C",
        sourceLabel = "Calculé par LifeTrack",
        notice = "La composition du repas est calculée par LifeTrack\u00a0: la formule officielle est appliquée à l'ensemble du repas ramené à 100 g. Aucun organisme ne publie de Nutri-Score pour un repas. Les boissons gardent leur note à part\u00a0: le Nutri-Score ne se moyenne pas entre boissons et solides.",
        attribution = "Nutri-Score — Santé publique France. Données produits\u00a0: Open Food Facts (ODbL)",
      ),
      NutriCoverage(4, 3, 455.0, 420.0, 0.923, 1),
      listOf(
        NutriScore(
          grade = "e",
          status = NutriStatus.PUBLISHED,
          scale = "beverage",
          colorHex = "#E63E11",
          label = "Nutri-Score E",
          sourceLabel = "Open Food Facts",
        ),
      ),
    )
    NutriScoreSection(
      score = meal.score,
      title = "Composition du repas",
      badgeSize = NutriScoreBadgeDefaults.compact,
      coverage = meal.coverage,
      beverages = meal.beverages,
    )
  }

  /**
   * The 0.923 passed to NutriCoverage in mealSection equals 420.0 divided by 455.0, rounded to
   * three places.
   */
  internal val mealSectionPreview: @Composable () -> Unit = {
    PreviewSurface(mealSection)
  }
}
