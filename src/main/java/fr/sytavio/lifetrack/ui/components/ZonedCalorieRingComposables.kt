/*
 * Draws ZonedCalorieRing with ranges built by previewRange, each giving an intake, optionally a
 * target, a zone and a label, always with animate = false. The zone is passed in rather than
 * computed from the intake, so each preview pairs its numbers with the zone and label it is meant
 * to show. The last three previews shrink the ring to 156 dp with a 14 dp stroke to check the
 * small layout.
 */
package fr.sytavio.lifetrack.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import fr.sytavio.lifetrack.data.journal.CalorieZone

/**
 * Only intake is given, so zone and zoneLabel come from previewRange's defaults.
 */
val zonedRingInRangePreview: @Composable () -> Unit = {
    ZonedCalorieRing(
        range = previewRange(intake = 1950.0),
        animate = false,
    )
}

/**
 * An intake of 1540 is paired with OUT_LOW and a below-floor label.
 */
val zonedRingBelowFloorPreview: @Composable () -> Unit = {
    ZonedCalorieRing(
        range = previewRange(
            intake = 1540.0,
            zone = CalorieZone.OUT_LOW,
            zoneLabel = "Sous le plancher",
        ),
        animate = false,
    )
}

/**
 * An intake of 2260 is paired with RED_HIGH, the clearly-above zone.
 */
val zonedRingAboveCeilingPreview: @Composable () -> Unit = {
    ZonedCalorieRing(
        range = previewRange(
            intake = 2260.0,
            zone = CalorieZone.RED_HIGH,
            zoneLabel = "Nettement au-dessus",
        ),
        animate = false,
    )
}

/**
 * 3120 of a 3200 target is 80 under, in the IN_TARGET zone.
 */
val zonedRingTargetPreview: @Composable () -> Unit = {
    ZonedCalorieRing(
        range = previewRange(
            intake = 3120.0,
            target = 3200.0,
            zone = CalorieZone.IN_TARGET,
            zoneLabel = "Dans la cible",
        ),
        animate = false,
    )
}

/**
 * A null intake paired with UNKNOWN is the nothing-logged case.
 */
val zonedRingEmptyPreview: @Composable () -> Unit = {
    ZonedCalorieRing(
        range = previewRange(
            intake = null,
            zone = CalorieZone.UNKNOWN,
            zoneLabel = "Rien de saisi aujourd’hui",
        ),
        animate = false,
    )
}

/**
 * 542 of a 2200 target is 1658 under, with OUT_LOW at the small ring size.
 */
val zonedRingSmallLowPreview: @Composable () -> Unit = {
    ZonedCalorieRing(
        range = previewRange(
            intake = 542.0,
            target = 2200.0,
            zone = CalorieZone.OUT_LOW,
            zoneLabel = "Très en dessous de la cible",
        ),
        size = 156.dp,
        strokeWidth = 14.dp,
        animate = false,
    )
}

// Same ring as zonedRingSmallLowPreview.
val zonedRingSmallLowVariantPreview: @Composable () -> Unit = {
    ZonedCalorieRing(
        range = previewRange(
            intake = 542.0,
            target = 2200.0,
            zone = CalorieZone.OUT_LOW,
            zoneLabel = "Très en dessous de la cible",
        ),
        size = 156.dp,
        strokeWidth = 14.dp,
        animate = false,
    )
}

/**
 * 12480 against a 2200 target is 10280 over, an extreme value that checks the small ring with a
 * long number under OUT_HIGH.
 */
val zonedRingSmallHighPreview: @Composable () -> Unit = {
    ZonedCalorieRing(
        range = previewRange(
            intake = 12480.0,
            target = 2200.0,
            zone = CalorieZone.OUT_HIGH,
            zoneLabel = "Au-delà de la fourchette",
        ),
        size = 156.dp,
        strokeWidth = 14.dp,
        animate = false,
    )
}
