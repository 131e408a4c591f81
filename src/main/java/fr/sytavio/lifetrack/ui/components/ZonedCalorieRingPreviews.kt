/*
 * Renders ZonedCalorieRing in IDE previews for several calorie zones, a cheat day, an empty
 * intake, a narrow width and larger fonts. Every preview builds its data with previewRange, which
 * derives the zone bounds from one target. Each preview also wraps the ring in RingFrame, which
 * applies the app theme and adds a caption. Zone and label are passed in by hand and are not
 * computed from the intake.
 */
package fr.sytavio.lifetrack.ui.components

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.data.journal.CalorieRange
import fr.sytavio.lifetrack.data.journal.CalorieShiftReason
import fr.sytavio.lifetrack.data.journal.CalorieZone
import fr.sytavio.lifetrack.ui.theme.LifeTrackSpacing
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme

// Journal calorique par zones — prévisualisations de l'anneau.
// `private` : ce ne sont pas des API de production (dans la cible, sous la cible, au-dessus ;
// jour plaisir ; aucune saisie ; taille du journal ; police à 1,3 et 1,5). Les bornes de
// l'aperçu sont dérivées de la cible (±100, ±200 et ±400 kcal).

@Preview(
    name = "Zones · Dans la cible",
    showBackground = true,
    backgroundColor = 0xFFFCF8FF,
    apiLevel = 34,
)
@Preview(
    name = "Zones · Dans la cible · sombre",
    showBackground = true,
    backgroundColor = 0xFF1A1B21,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    apiLevel = 34,
)
@Composable
private fun ZonedRingInTargetPreview() = RingFrame("Dans la cible") {
    // With the default 2000 target, 1900 kcal sits on the lower edge of the ±100 band (1900 to
    // 2100). The default zone is IN_TARGET.
    ZonedCalorieRing(
        range = previewRange(intake = 1_900.0),
    )
}

@Preview(
    name = "Zones · Loin sous la cible",
    showBackground = true,
    backgroundColor = 0xFFFCF8FF,
    apiLevel = 34,
)
@Composable
private fun ZonedRingUnderPreview() = RingFrame("Loin sous la cible") {
    // 500 kcal is 1500 below target, well beyond the widest lower bound of 1600.
    ZonedCalorieRing(
        range = previewRange(
            intake = 500.0, zone = CalorieZone.OUT_LOW, zoneLabel = "Loin sous la cible",
        ),
    )
}

@Preview(
    name = "Zones · Au-dessus",
    showBackground = true,
    backgroundColor = 0xFF1A1B21,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    apiLevel = 34,
)
@Composable
private fun ZonedRingOverPreview() = RingFrame("Au-dessus") {
    // 2800 kcal is past the widest upper bound of 2400.
    ZonedCalorieRing(
        range = previewRange(
            intake = 2_800.0, zone = CalorieZone.ORANGE_HIGH, zoneLabel = "Au-dessus",
        ),
    )
}

@Preview(
    name = "Zones · Jour plaisir",
    showBackground = true,
    backgroundColor = 0xFFFCF8FF,
    apiLevel = 34,
)
@Composable
private fun ZonedRingCheatDayPreview() = RingFrame("Jour plaisir") {
    // The bounds still derive from 2000. 2150 lies between the +100 and +200 bounds, and the zone
    // is set explicitly rather than inferred.
    ZonedCalorieRing(
        range = previewRange(
            intake = 2_150.0, cheatDay = true, zone = CalorieZone.IN_TARGET, zoneLabel = "Dans la cible",
        ),
    )
}

@Preview(
    name = "Zones · Rien de saisi",
    showBackground = true,
    backgroundColor = 0xFFFCF8FF,
    apiLevel = 34,
)
@Composable
private fun ZonedRingEmptyPreview() = RingFrame("Rien de saisi") {
    // A null intake shows the ring with nothing logged.
    ZonedCalorieRing(
        range = previewRange(intake = null),
    )
}

// Taille du journal à 156 dp, en clair et en sombre.
@Preview(
    name = "Grille · Journal · Au-dessus",
    showBackground = true,
    backgroundColor = 0xFFFCF8FF,
    widthDp = 156,
    apiLevel = 34,
)
@Preview(
    name = "Grille · Journal · Au-dessus · sombre",
    showBackground = true,
    backgroundColor = 0xFF1A1B21,
    widthDp = 156,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    apiLevel = 34,
)
/**
 * widthDp = 156 caps the preview width, so the ring plus the frame's padding must fit in 156 dp.
 */
@Composable
private fun ZonedRingJournalSizePreview() = RingFrame("Taille du journal · 156/14") {
    ZonedCalorieRing(
        range = previewRange(
            intake = 2_800.0, zone = CalorieZone.ORANGE_HIGH, zoneLabel = "Au-dessus",
        ),
    )
}

// Police portée à 1,3.
@Preview(
    name = "Grille · Police 1,3 · dans la cible",
    showBackground = true,
    backgroundColor = 0xFFFCF8FF,
    fontScale = 1.3f,
    apiLevel = 34,
)
/**
 * fontScale enlarges sp text only. The ring's dp geometry stays the same, which tests whether the
 * captions still fit.
 */
@Composable
private fun ZonedRingLargeFontPreview() = RingFrame("Police à 1,3") {
    ZonedCalorieRing(
        range = previewRange(intake = 1_900.0),
    )
}

// Police portée à 1,5, avec une grande valeur dépensée.
@Preview(
    name = "Grille · Police 1,5 · loin sous la cible",
    showBackground = true,
    backgroundColor = 0xFF1A1B21,
    fontScale = 1.5f,
    uiMode = Configuration.UI_MODE_NIGHT_YES,
    apiLevel = 34,
)
@Composable
private fun ZonedRingHugeFontPreview() = RingFrame("Police à 1,5 · 12 480 kcal") {
    // At fontScale 1.5 the captions are the widest text the ring must hold.
    ZonedCalorieRing(
        range = previewRange(
            intake = 480.0, zone = CalorieZone.OUT_LOW, zoneLabel = "Loin sous la cible",
        ),
    )
}

/**
 * The arguments are positional and mostly Double, so they must follow CalorieRange's declared
 * order. A swap would compile but misplace values. With target 2000 the bands are 1900/2100,
 * 1800/2200 and 1600/2400. The 1680, 2420 and 5.0 values stay fixed whatever the target. Callers
 * must keep zone and zoneLabel consistent with intake themselves.
 */
internal fun previewRange(
    intake: Double?,
    target: Double = 2_000.0,
    cheatDay: Boolean = false,
    zone: CalorieZone = CalorieZone.IN_TARGET,
    zoneLabel: String = "Dans la cible",
) = CalorieRange(
    target,
    target - 100.0,
    target + 100.0,
    target - 200.0,
    target + 200.0,
    target - 400.0,
    target + 400.0,
    1_680.0,
    2_420.0,
    if (cheatDay) 1_200.0 else 0.0, // cible basculée à l'entretien
    if (cheatDay) {
        // The single cheat_day reason carries the same 1200 as the amount passed just before. The
        // no-break space keeps the French colon attached to its word.
        listOf(
            CalorieShiftReason("cheat_day", 1_200.0, "Jour plaisir\u00a0: cible à l’entretien."),
        )
    } else {
        // Without a cheat day there are no shift reasons, and the mode string is null.
        emptyList()
    },
    cheatDay,
    if (cheatDay) "maintenance" else null,
    5.0,
    zone = zone,
    zoneLabel = zoneLabel,
    intakeKcal = intake,
)

// Médaillon maquette : fond surfaceContainer, contenu centré et légende en dessous.
@Composable
private fun RingFrame(caption: String, content: @Composable () -> Unit) {
    // The theme wraps the Column so colorScheme and typography resolve to the app's values, not
    // the Material defaults.
    LifeTrackTheme {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surfaceContainer)
                .padding(LifeTrackSpacing.insideCard),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The content comes first and the caption below it, separated by the 12 dp arrangement
            // spacing.
            content()
            Text(caption, style = MaterialTheme.typography.labelMedium)
        }
    }
}
