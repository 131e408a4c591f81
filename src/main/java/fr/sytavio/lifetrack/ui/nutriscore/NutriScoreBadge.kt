package fr.sytavio.lifetrack.ui.nutriscore

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.nutriscore.NutriScore

private const val HEX_LENGTH = 7
private const val LETTER_RATIO = 0.55f
private const val OPAQUE = 0xFF000000
private const val WCAG_OFFSET = 0.05f

/**
 * The colour-coded Nutri-Score badge.
 *
 *  - Graded scores are filled with [NutriScore.colorHex] (see [nutriScoreColor]) and the
 *    grade letter is drawn in a contrasting colour (see [readableOn]).
 *  - Ungraded scores are outlined instead of filled and show the no-grade label.
 *
 * When [contentDescription] is non-null it replaces the badge's semantics, so screen
 * readers announce it instead of the bare letter.
 */
@Composable
fun NutriScoreBadge(
    score: NutriScore,
    modifier: Modifier = Modifier,
    size: Dp = NutriScoreBadgeDefaults.compact,
    contentDescription: String? = score.label.ifBlank { null },
) {
    val fill = nutriScoreColor(score)
    val letter = score.grade?.uppercase() ?: stringResource(R.string.nutriscore_no_grade)
    val onColor = readableOn(fill)

    // A blank label defaults to null, so the letter itself is announced.
    val semantics = if (contentDescription != null) {
        Modifier.clearAndSetSemantics { this.contentDescription = contentDescription }
    } else {
        Modifier
    }

    Box(
        modifier = modifier
            .then(semantics)
            .size(size)
            .clip(MaterialTheme.shapes.small)
            .then(
                // An ungraded badge gets an outline instead of a fill.
                if (score.hasGrade) {
                    Modifier.background(fill)
                } else {
                    Modifier.border(1.dp, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.small)
                }
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = letter,
            color = if (score.hasGrade) onColor else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = (size.value * LETTER_RATIO).sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = (size.value * LETTER_RATIO).sp,
        )
    }
}

/** The Nutri-Score fill colour, falling back to grey on a malformed hex. */
@Composable
fun nutriScoreColor(score: NutriScore): Color =
    parseHexColor(score.colorHex) ?: parseHexColor("#8A8F98") ?: Color.Gray

/**
 * Parses `#RRGGBB` into an opaque [Color]; returns null for anything malformed so the
 * caller can fall back safely.
 */
fun parseHexColor(hex: String): Color? {
    val trimmed = hex.trim()
    // HEX_LENGTH is '#' plus six digits, so "#RGB" and "#AARRGGBB" are rejected.
    if (trimmed.length != HEX_LENGTH || trimmed[0] != '#') return null
    // Six hex digits give at most 0xFFFFFF, so ORing with OPAQUE forces alpha to FF, e.g.
    // "#336699" becomes 0xFF336699.
    val value = trimmed.substring(1).toLongOrNull(16) ?: return null
    return Color(OPAQUE or value)
}

/**
 * Returns white or black, whichever contrasts more with [background]; ties go to white.
 */
fun readableOn(background: Color): Color {
    val whiteRatio = contrastRatio(background, Color.White)
    val blackRatio = contrastRatio(background, Color.Black)
    return if (whiteRatio >= blackRatio) Color.White else Color.Black
}

/** WCAG contrast ratio between two opaque colours (1..21). */
fun contrastRatio(a: Color, b: Color): Float {
    // The 0.05 offset keeps the divisor above zero for pure black and caps the ratio at 21, e.g.
    // white on black gives 1.05 / 0.05.
    val la = a.luminance() + WCAG_OFFSET
    val lb = b.luminance() + WCAG_OFFSET
    // Dividing the larger by the smaller keeps the result at least 1 whatever the argument order.
    return if (la > lb) la / lb else lb / la
}
