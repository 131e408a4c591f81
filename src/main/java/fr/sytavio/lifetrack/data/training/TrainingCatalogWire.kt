package fr.sytavio.lifetrack.data.training

import java.time.LocalDate
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlin.math.roundToInt

/**
 * Construction des **corps de requête JSON** du catalogue d'entraînement et
 * lecture souple des champs JSON libres (`duree_semaines`, `montee`,
 * `applique_aux_seances`…) : on lit défensivement, sans imposer de forme.
 *
 * Conventions wire :
 *  - les modes de mesure sont NULLABLES (null = mode désactivé) et transportent
 *    en secondes (durée) / mètres (distance) ;
 *  - un champ à vider s'écrit `key: null` ;
 *  - les entrées de plan sont triées par jour pour des corps déterministes.
 */

/** Bornes des entiers et du poids de saisie, appliquées avant envoi. */
const val MAX_REPS = 999
/**
 * The lower bounds of 1 apply to targets only. Completion values are clamped from 0.
 */
const val MIN_REPS = 1
const val MAX_SETS = 99
const val MIN_SETS = 1
const val MAX_WEIGHT_KG = 999.0

/** Borne haute de la **durée** en minutes. */
const val MAX_DURATION_MIN = 1440

/** Borne haute de la distance en kilomètres. */
const val MAX_DISTANCE_KM = 1000.0

private const val SECONDS_PER_MINUTE = 60
/**
 * Kept as Double so the kilometre product is rounded only once, after multiplying. The caps keep
 * results within Int: at most 86400 s and 1,000,000 m.
 */
private const val METRES_PER_KM = 1000.0

/** null quand rien d'exploitable n'y est (objet vide / illisible). */
fun JsonObject?.toInitialPhase(): TrainingInitialPhase? {
    if (this == null) return null
    val duree = intField("duree_semaines")
    val series = intField("series")
    val applique = stringList("applique_aux_seances")
    val note = text("note")
    // Null only when all four fields are unreadable or empty. A lone note is enough to produce a
    // phase.
    if (duree == null && series == null && applique.isEmpty() && note == null) return null
    return TrainingInitialPhase(
        duree,
        series,
        applique,
        note,
    )
}

/** null sans aucune règle lisible. */
fun JsonObject?.toProgressionRules(): TrainingProgressionRules? {
    if (this == null) return null
    val rules = TrainingProgressionRules(
        text("montee"),
        text("descente"),
        text("stagnation"),
        text("seance_minimale"),
    )
    return rules.takeIf { it.hasAnything }
}

/** Champ texte JSON non vide ; null sinon (absent, null, reçu inattendu). */
private fun JsonObject.text(key: String): String? =
    runCatching { this[key]?.jsonPrimitive?.contentOrNull }.getOrNull()?.trim()?.takeIf { it.isNotEmpty() }

/** Champ entier JSON ; null sinon. */
private fun JsonObject.intField(key: String): Int? =
    runCatching { this[key]?.jsonPrimitive?.intOrNull }.getOrNull()

/** Champ tableau de textes JSON (textes vides écartés) ; vide sinon. */
private fun JsonObject.stringList(key: String): List<String> =
    runCatching {
        (this[key]?.jsonArray ?: emptyList()).mapNotNull { it.jsonPrimitive.contentOrNull }
    }.getOrDefault(emptyList()).map { it.trim() }.filter { it.isNotEmpty() }

/** Création d'un plan : entrées triées par jour de la semaine. */
fun planCreateBody(draft: PlanDraft): JsonObject = buildJsonObject {
    // The name is trimmed but never nulled, so a blank name is sent as an empty string.
    put("name", draft.name.trim())
    put("starts_on", draft.startsOn.toString())
    putNullableDate("ends_on", draft.endsOn)
    putNullableText("notes", draft.notes)
    put(
        "entries",
        buildJsonArray {
            // Sorting by weekday makes the order independent of the map's iteration order, so the
            // same draft always gives the same body. Map keys are unique, so each weekday carries
            // at most one session.
            draft.sessions.entries.sortedBy { it.key }.forEach { (weekday, sessionId) ->
                add(planEntryBody(weekday, sessionId))
            }
        },
    )
    // Left out entirely when null, unlike the fields above, because an explicit null would read as
    // clearing the value.
    draft.supersedePlanId?.let { put("supersede_plan_id", it) }
}

/** Mise à jour d'un plan (sans ses entrées). */
fun planUpdateBody(draft: PlanDraft): JsonObject = buildJsonObject {
    put("name", draft.name.trim())
    put("starts_on", draft.startsOn.toString())
    putNullableDate("ends_on", draft.endsOn)
    putNullableText("notes", draft.notes)
}

/** Une entrée de plan : une séance affectée à un jour de la semaine. */
fun planEntryBody(weekday: Int, sessionId: Long): JsonObject = buildJsonObject {
    put("weekday", weekday)
    put("session_id", sessionId)
    put("position", 0)
}

/** Création d'une séance avec ses items. Les mesures sont bornées à la source. */
fun sessionCreateBody(draft: SessionDraft): JsonObject = buildJsonObject {
    put("name", draft.name.trim())
    putNullableText("notes", draft.notes)
    put(
        "items",
        buildJsonArray {
            // Position is the index in the draft list, so items are numbered 0, 1, 2 in list
            // order.
            draft.lines.forEachIndexed { index, line -> add(sessionItemBody(line, index)) }
        },
    )
}

/** Mise à jour d'une séance (sans ses items). */
fun sessionUpdateBody(draft: SessionDraft): JsonObject = buildJsonObject {
    put("name", draft.name.trim())
    putNullableText("notes", draft.notes)
}

/** Un item de séance sérialisé, cibles bornées. */
fun sessionItemBody(line: SessionLineDraft, position: Int): JsonObject = buildJsonObject {
    put("exercise_id", line.exerciseId)
    put("position", position)
    // Targets require at least one set and one rep, while completion bodies accept 0. Weight stays
    // within 0 to MAX_WEIGHT_KG.
    putNullableInt("target_sets", line.targetSets?.coerceIn(MIN_SETS, MAX_SETS))
    putNullableInt("target_reps", line.targetReps?.coerceIn(MIN_REPS, MAX_REPS))
    putNullableDouble("target_weight_kg", line.targetWeightKg?.coerceIn(0.0, MAX_WEIGHT_KG))
    // For example, 90 min becomes 5400 s, and 2000 min is capped at 1440, giving 86400 s.
    putNullableInt("target_duration_s", line.targetDurationMin?.let(::minutesToSeconds))
    putNullableInt(
        "target_distance_m",
        line.targetDistanceKm?.let(::kilometresToMetres),
    )
    putNullableText("notes", line.notes)
}

/** Nouvel ordre des items d'une séance. */
fun itemsOrderBody(itemIds: List<Long>): JsonObject = buildJsonObject {
    put("item_ids", buildJsonArray { itemIds.forEach { add(JsonPrimitive(it)) } })
}

/** Création d'un exercice. Les types de séance sont dédupliqués à la source. */
fun exerciseBody(draft: ExerciseDraft): JsonObject = buildJsonObject {
    put("name", draft.name.trim())
    put("category", draft.category.wire)
    putNullableText("muscle_group", draft.muscleGroup)
    put("unit", draft.unit.wire)
    put(
        "sport_types",
        buildJsonArray { draft.sportTypes.distinct().forEach { add(JsonPrimitive(it.wire)) } },
    )
    putNullableText("notes", draft.notes)
    put("is_archived", draft.archived)
}

/** Remplacement de l'ensemble des types de séance d'un exercice. */
fun sportTypesBody(sportTypes: List<TrainingSportType>): JsonObject = buildJsonObject {
    put("sport_types", buildJsonArray { sportTypes.distinct().forEach { add(JsonPrimitive(it.wire)) } })
}

/**
 * Corps de la coche d'un item. Les champs absents partent en `null` ; les
 * entiers et le poids sont bornés à la source ; la durée part en secondes et
 * la distance en mètres.
 */
fun completionBody(values: CompletionValues): JsonObject = buildJsonObject {
    // Zero is allowed here, unlike for targets, so a completed item can record no sets or reps.
    putNullableInt("sets", values.sets?.coerceIn(0, MAX_SETS))
    putNullableInt("reps", values.reps?.coerceIn(0, MAX_REPS))
    putNullableDouble("weight_kg", values.weightKg?.coerceIn(0.0, MAX_WEIGHT_KG))
    putNullableInt("duration_s", values.durationMin?.let(::minutesToSeconds))
    putNullableInt("distance_m", values.distanceKm?.let(::kilometresToMetres))
    putNullableText("note", values.note)
}

/** Minutes saisies → secondes terrain (`duration_s` / `target_duration_s`),
 *  bornées à [MAX_DURATION_MIN]. */
fun minutesToSeconds(minutes: Int): Int = minutes.coerceIn(0, MAX_DURATION_MIN) * SECONDS_PER_MINUTE

/** Secondes terrain → minutes de formulaire (arrondi ; null si le résultat
 *  n'est pas positif). */
fun secondsToMinutes(seconds: Int): Int? =
    (seconds / SECONDS_PER_MINUTE.toDouble()).roundToInt().takeIf { it > 0 }

/** Kilomètres saisis → mètres terrain (`distance_m` / `target_distance_m`),
 *  bornés à [MAX_DISTANCE_KM]. */
fun kilometresToMetres(km: Double): Int = (km.coerceIn(0.0, MAX_DISTANCE_KM) * METRES_PER_KM).roundToInt()

private fun JsonObjectBuilder.putNullableText(key: String, value: String?) {
    // Blank or whitespace-only text is sent as an explicit null, so the field is cleared instead
    // of holding an empty string.
    val trimmed = value?.trim()?.takeIf { it.isNotEmpty() }
    if (trimmed == null) put(key, JsonNull) else put(key, trimmed)
}

private fun JsonObjectBuilder.putNullableDate(key: String, value: LocalDate?) {
    // Dates go out in ISO-8601 yyyy-MM-dd form. Null is sent explicitly so the field is cleared.
    if (value == null) put(key, JsonNull) else put(key, value.toString())
}

private fun JsonObjectBuilder.putNullableInt(key: String, value: Int?) {
    if (value == null) put(key, JsonNull) else put(key, value)
}

private fun JsonObjectBuilder.putNullableDouble(key: String, value: Double?) {
    if (value == null) put(key, JsonNull) else put(key, value)
}
