/*
 * Converts food-tracking data to and from the sync formats. Custom product drafts become create or
 * patch bodies, and a food log request becomes either a quick-log body or a generic nutrition
 * record. Server replies and timestamps are read back leniently. Both log forms carry the
 * request's idempotency key.
 */
package fr.sytavio.lifetrack.sync.food

import fr.sytavio.lifetrack.model.HealthRecords
import fr.sytavio.lifetrack.model.IngestRecordDto
import fr.sytavio.lifetrack.model.NutritionPayload
import fr.sytavio.lifetrack.model.WireFormats
import fr.sytavio.lifetrack.model.lifeTrackJson
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeParseException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private const val UNNAMED = "?"

/** Sérialisation de `PATCH /foods/custom` : clés inconnues ignorées, nulls et valeurs par défaut écrits. */
val foodPatchJson: Json = Json {
    ignoreUnknownKeys = true
    // Nulls and defaults are written out, so every patch body lists each field instead of omitting
    // it.
    explicitNulls = true
    encodeDefaults = true
}

/**
 * Décode la réponse de `PATCH /foods/custom`, sous l'une de deux formes :
 * `{"food": <FoodItem>}` ou le `<FoodItem>` à plat. La forme est décidée à partir de la réponse.
 */
fun parseCustomProductUpdate(text: String): CustomProductUpdateDto {
    // A top-level array or primitive fails here with an IllegalStateException.
    val obj = lifeTrackJson.parseToJsonElement(text) as? JsonObject
        ?: error("PATCH /foods/custom : objet JSON attendu")
    // The wrapped form is chosen only when "food" holds an object, so `"food": null` falls through
    // to the flat branch.
    return if (obj["food"] is JsonObject) {
        lifeTrackJson.decodeFromJsonElement(CustomProductUpdateDto.serializer(), obj)
    } else {
        // A key present with a JSON null still passes this check, because the lookup returns
        // JsonNull rather than null.
        if (obj["id"] == null && obj["name"] == null) {
            error("PATCH /foods/custom : ni « food » ni produit reconnaissable")
        }
        CustomProductUpdateDto(lifeTrackJson.decodeFromJsonElement(FoodItemDto.serializer(), obj))
    }
}

/**
 * A blank barcode is sent as null. The brand is trimmed and blank becomes null. The name is
 * trimmed but not checked for emptiness.
 */
fun CustomProductDraft.toCreateDto() = CustomProductDto(
    barcode = barcode?.takeIf { it.isNotBlank() },
    name = name.trim(),
    brand = brand?.trim()?.takeIf { it.isNotBlank() },
    kcal100 = kcal100,
    protein100 = protein100,
    carbs100 = carbs100,
    sugar100 = sugar100,
    fat100 = fat100,
    satFat100 = satFat100,
    fiber100 = fiber100,
    salt100 = salt100,
    servingSizeG = servingSizeG,
    unit = unit.wire,
    nutriscoreScale = nutriscoreScale.wire,
    fvlPercent = fvlPercent,
    hasSweeteners = hasSweeteners,
)

/**
 * Same mapping as the create body, except that the patch carries no barcode.
 */
fun CustomProductDraft.toPatchDto() = CustomProductPatchDto(
    name = name.trim(),
    brand = brand?.trim()?.takeIf { it.isNotBlank() },
    kcal100 = kcal100,
    protein100 = protein100,
    carbs100 = carbs100,
    sugar100 = sugar100,
    fat100 = fat100,
    satFat100 = satFat100,
    fiber100 = fiber100,
    salt100 = salt100,
    servingSizeG = servingSizeG,
    unit = unit.wire,
    nutriscoreScale = nutriscoreScale.wire,
    fvlPercent = fvlPercent,
    hasSweeteners = hasSweeteners,
)

fun FoodLogRequest.toQuickLogDto(): QuickLogRequestDto? {
    val code = product.barcode?.takeIf { it.isNotBlank() }
    val foodId = product.foodItemId
    // A chosen portion's quantity wins over the request's quantity, and its unit below goes with
    // it, so the two stay paired.
    val q = FoodMath.round1(portion?.quantity ?: quantity)
    val u = portion?.unit ?: product.unit.wire
    // The food item id takes precedence. With both id 42 and barcode "123", only the id is sent.
    // With neither, there is no quick-log form.
    return when {
        foodId != null -> QuickLogRequestDto(
            externalId = idempotencyKey,
            meal = meal.wire,
            quantity = q,
            unit = u,
            eatenAt = WireFormats.timestamp(eatenAt),
            foodItemId = foodId,
            weighedCooked = sentWeighedCooked,
        )
        code != null -> QuickLogRequestDto(
            externalId = idempotencyKey,
            meal = meal.wire,
            quantity = q,
            unit = u,
            eatenAt = WireFormats.timestamp(eatenAt),
            barcode = code,
            weighedCooked = sentWeighedCooked,
        )
        else -> null
    }
}

/**
 * Charge utile `POST /records`. Les macros viennent des nutriments résolus de la requête. La clé
 * d'idempotence est à la fois `idempotencyKey` d'enveloppe et portée dans `data`.
 */
fun FoodLogRequest.toIngestRecord(): IngestRecordDto {
    val n = nutrients
    val payload = NutritionPayload(
        loggedAt = WireFormats.timestamp(eatenAt),
        calories = n.kcal,
        name = product.name,
        brand = product.brand,
        meal = meal.code,
        quantity = FoodMath.round1(quantity),
        unit = product.unit.wire,
        protein = n.proteinG,
        carbs = n.carbsG,
        fat = n.fatG,
        fiber = n.fiberG,
        sugar = n.sugarG,
        saturatedFat = n.satFatG,
        sodium = n.sodiumMg,
    )
    val base = HealthRecords.nutrition(payload, idempotencyKey)
    val data = buildMap<String, JsonElement> {
        // The extra keys are put after the base entries, so they overwrite any base key of the
        // same name.
        putAll(base.data)
        put("idempotency_key", JsonPrimitive(idempotencyKey))
        product.barcode?.let { put("barcode", JsonPrimitive(it)) }
        sentWeighedCooked?.let { put("weighed_cooked", JsonPrimitive(it)) }
    }
    // Only `data` is replaced; the envelope fields built by HealthRecords.nutrition are kept.
    return base.copy(data = JsonObject(data))
}

/** Parse ISO souple (instant « …Z », sinon date-heure locale lue en UTC). */
fun parseInstantLenient(raw: String?): Instant? {
    val s = raw?.trim().orEmpty()
    // A null, empty or whitespace-only input yields null.
    if (s.isEmpty()) return null
    return try {
        Instant.parse(s)
    } catch (e: DateTimeParseException) {
        try {
            // A string without zone or offset is taken as UTC wall-clock time. Anything
            // unparseable returns null instead of throwing.
            LocalDateTime.parse(s).toInstant(ZoneOffset.UTC)
        } catch (e: DateTimeParseException) {
            null
        }
    }
}
