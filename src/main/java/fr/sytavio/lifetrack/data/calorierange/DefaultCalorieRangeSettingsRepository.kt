/*
 * Reads and updates the calorie-range settings through the JWT-only API and turns each reply into
 * a DataResult. Each of the three setters builds an update DTO with one group of fields set and
 * hands it to put. put serialises the DTO, adds an explicit null amount when a cheat-day mode is
 * sent without one, and sends it. Replies to both the read and the writes go through decode.
 */
package fr.sytavio.lifetrack.data.calorierange

import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Implémentation par défaut : appels JWT via [LifeTrackApiClient].
 */
class DefaultCalorieRangeSettingsRepository(
    private val api: LifeTrackApiClient,
) : CalorieRangeSettingsRepository {
    override suspend fun settings(): DataResult<CalorieRangeSettings> =
        decode(api.get("/api/health/calorie-range/settings", auth = AuthMode.JWT_ONLY))

    override suspend fun setPrecisionPct(value: Double): DataResult<CalorieRangeSettings> =
        put(CalorieRangeSettingsUpdateDto(precisionPct = value))

    override suspend fun setFollowsActivity(value: Boolean): DataResult<CalorieRangeSettings> =
        put(CalorieRangeSettingsUpdateDto(followsActivity = value))

    /**
     * The amount is dropped whenever the mode has needsAmount false. For example, such a mode with
     * kcal 500 is sent with no amount, and put then adds an explicit null for it.
     */
    override suspend fun setCheatDay(mode: CheatDayMode, kcal: Int?): DataResult<CalorieRangeSettings> =
        put(CalorieRangeSettingsUpdateDto(cheatDayMode = mode.getWire(), cheatDayKcal = if (mode.needsAmount) kcal else null))

    private suspend fun put(body: CalorieRangeSettingsUpdateDto): DataResult<CalorieRangeSettings> {
        val fields = lifeTrackJson.encodeToJsonElement(CalorieRangeSettingsUpdateDto.serializer(), body).jsonObject
        // lifeTrackJson leaves null fields out, so a cheat-day mode without an amount carries an
        // explicit null: that is what clears the stored amount.
        val sent = if (body.cheatDayMode != null && body.cheatDayKcal == null) {
            JsonObject(fields + ("cheat_day_kcal" to JsonNull))
        } else {
            fields
        }
        return decode(
            api.put(
                "/api/health/calorie-range/settings",
                lifeTrackJson.encodeToString(JsonObject.serializer(), sent),
                AuthMode.JWT_ONLY,
            ),
        )
    }

    /**
     * A transport failure is mapped by toDataFailure. Any exception while parsing the body becomes
     * a PAYLOAD failure with the same fixed message, and the parser's error detail is not kept.
     */
    private fun decode(result: ApiResult<String>): DataResult<CalorieRangeSettings> = when (result) {
        is ApiResult.Failure -> result.toDataFailure()
        is ApiResult.Ok -> runCatching {
            lifeTrackJson.decodeFromString(CalorieRangeSettingsDto.serializer(), result.value)
        }.fold(
            onSuccess = { DataResult.Success(it.toSettings()) },
            onFailure = {
                DataResult.Failure(
                    SyncFailure.PAYLOAD,
                    "Le serveur a répondu dans un format inattendu.",
                )
            },
        )
    }
}
