package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.PortionOptionDto
import java.time.LocalDate
import java.time.format.DateTimeParseException

/** Nom de repli quand une entrée est anonyme. */
private const val UNNAMED_ENTRY = "Sans nom"

/** Mappe le DTO de bornes/zone vers le domaine, les textes sont nettoyés au passage. */
internal fun CalorieRangeDto.toRange(): CalorieRange =
    CalorieRange(
        targetKcal = targetKcal,
        greenLowKcal = greenLowKcal,
        greenHighKcal = greenHighKcal,
        orangeLowKcal = orangeLowKcal,
        orangeHighKcal = orangeHighKcal,
        redLowKcal = redLowKcal,
        redHighKcal = redHighKcal,
        bmrKcal = markers.bmrKcal,
        maintenanceKcal = markers.maintenanceKcal,
        shiftKcal = shiftKcal,
        // On écarte un motif sans libellé exploitable ; le libellé gardé est trimé.
        shiftReasons =
            shiftReasons
                .filter { it.label.isNotBlank() }
                .map { CalorieShiftReason(kind = it.kind, kcal = it.kcal, label = it.label.trim()) },
        cheatDay = cheatDay,
        cheatDayMode = cheatDayMode?.trim()?.takeIf { it.isNotBlank() },
        precisionPct = precisionPct,
        // Normalise comme le mode, en minuscules.
        cheatDaySource = cheatDaySource?.trim()?.lowercase()?.takeIf { it.isNotBlank() },
        zone = CalorieZone.fromWire(zone),
        zoneLabel = zoneLabel.trim(),
        intakeKcal = intakeKcal,
        activityMeasuredKcal = activityMeasuredKcal,
        activityReferenceKcal = activityReferenceKcal,
        shiftAbsentReason = shiftAbsentReason?.trim()?.takeIf { it.isNotEmpty() },
        shiftAbsentLabel = shiftAbsentLabel?.trim()?.takeIf { it.isNotEmpty() },
    )

/**
 * Mappe [EntryValuesDto] vers le domaine. Sans navigation d'origine : l'entrée est libre.
 * Le repli dérive verrouillé/modifiable depuis [source] ([EntryValues.derived]) seulement
 * quand le serveur ne fournit pas `derived`.
 */
internal fun EntryValuesDto?.toValues(
    foodItemId: Long?,
    recipeId: Long?,
): EntryValues {
    // Association dérivée de la navigation : une recette prime, puis un aliment, sinon libre.
    val derivedSource =
        when {
            // Order matters: when both ids are present, the entry counts as RECIPE rather than
            // FOOD_ITEM.
            recipeId != null -> EntrySource.RECIPE
            foodItemId != null -> EntrySource.FOOD_ITEM
            else -> EntrySource.FREE
        }
    // When fromWire yields null for the server source, the navigation-derived source is used
    // instead. That covers both an absent source and one it does not map.
    val source = EntrySource.fromWire(this?.source) ?: derivedSource
    // `derived` vient du serveur s'il est fourni, sinon vrai dès que la source n'est pas libre.
    val isDerived = this?.derived ?: (source != EntrySource.FREE)
    // The fallback supplies the default editable and locked fields. Server lists replace them only
    // if a non-blank name survives cleaning, so a list like ["  "] keeps the fallback.
    val fallback = if (isDerived) EntryValues.derived(source) else EntryValues.FREE
    // Other fields keep their fallback values. Portions for which toPortion returns null are
    // dropped.
    return fallback.copy(
        source = source,
        derived = isDerived,
        editableFields = toCleanSet(this?.editableFields.orEmpty()) ?: fallback.editableFields,
        lockedFields = toCleanSet(this?.lockedFields.orEmpty()) ?: fallback.lockedFields,
        notice = this?.notice?.trim()?.takeIf { it.isNotBlank() },
        portions =
            (this?.portions ?: emptyList())
                .mapNotNull { it.toPortion() },
    )
}

/** Champs trim, non vides, dédupliqués, `null` s'il n'en reste aucun. */
private fun toCleanSet(raw: List<String>): Set<String>? =
    raw
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .toSet()
        .takeIf { it.isNotEmpty() }

/** Parse une date ISO serveur, `null` si absente ou illisible. */
internal fun parseDateOrNull(raw: String?): LocalDate? {
    // Null and whitespace-only input return null without attempting a parse.
    val s = raw?.trim().orEmpty()
    if (s.isEmpty()) return null
    return try {
        // Parses the ISO local date format, with surrounding whitespace already removed.
        LocalDate.parse(s)
    } catch (e: DateTimeParseException) {
        // Malformed text yields null instead of propagating the exception.
        null
    }
}
