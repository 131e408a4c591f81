package fr.sytavio.lifetrack.ui.training

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.R

private const val PICTO_PREFIX = "picto_"
private const val PICTO_INSET = 0.22f

/**
 * Convertit un nom de pictogramme en nom de ressource drawable (`picto_…`), ou `null` si le nom
 * est vide, commence par un chiffre, ou contient autre chose que des minuscules, chiffres ou
 * underscores (après trim, passage en minuscules et remplacement des tirets par `_`).
 *
 * Pur (sans accès resources).
 */
fun pictoResourceName(picto: String?): String? {
    // Null, blank or whitespace-only input becomes empty here and returns null; for example "
    // Pompes-Bras " becomes "picto_pompes_bras".
    val p = picto?.trim()?.lowercase().orEmpty()
    if (p.isEmpty()) return null
    val slug = p.replace('-', '_')
    if (slug.first().isDigit()) return null
    // lowercase() can yield non-ASCII letters such as 'é'; any of them rejects the name, so only
    // a-z, 0-9 and '_' reach the resource lookup.
    if (slug.any { it !in ('a'..'z') && it !in ('0'..'9') && it != '_' }) return null
    return PICTO_PREFIX + slug
}

/**
 * Id du drawable à afficher pour [picto], mémorisé par nom/contexte afin que `getIdentifier` ne
 * s'exécute pas à chaque recomposition. Repli sur [R.drawable.ic_picto_exercice] si le nom n'est
 * pas valide ([pictoResourceName] → null) ou ne correspond à aucun drawable.
 */
@Composable
fun rememberPictoRes(picto: String): Int {
    val context = LocalContext.current
    return remember(picto, context) {
        // getIdentifier returns 0 for an unknown name, and a thrown error also maps to 0; both
        // fall back to the default picto.
        pictoResourceName(picto)
            ?.let { runCatching { context.resources.getIdentifier(it, "drawable", context.packageName) }.getOrDefault(0) }
            ?.takeIf { it != 0 }
            ?: R.drawable.ic_picto_exercice
    }
}

/**
 * Pastille compacte d'un pictogramme d'exercice sur fond neutre, avec repli cosmétique si
 * [picto] est vide (même image de repli). Les couleurs sont optionnelles : sur une ligne
 * sélectionnée on peut, par exemple, adopter des tons `onPrimary` pour rester lisible.
 */
@Composable
fun ExercisePicto(
    picto: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    tint: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    background: Color = MaterialTheme.colorScheme.surfaceContainerHigh,
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(MaterialTheme.shapes.medium)
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(rememberPictoRes(picto)),
            contentDescription = null,
            modifier = Modifier.padding(size * PICTO_INSET),
            tint = tint,
        )
    }
}
