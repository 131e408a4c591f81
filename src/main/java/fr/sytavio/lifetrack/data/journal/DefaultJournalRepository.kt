package fr.sytavio.lifetrack.data.journal

import fr.sytavio.lifetrack.data.DataMessages
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.toDataFailure
import fr.sytavio.lifetrack.data.cache.CachedFetcher
import fr.sytavio.lifetrack.data.net.AuthMode
import fr.sytavio.lifetrack.data.net.HealthApi
import fr.sytavio.lifetrack.data.net.LifeTrackApiClient
import fr.sytavio.lifetrack.data.nutriscore.asMealNutriScore
import fr.sytavio.lifetrack.data.targets.NutritionTarget
import fr.sytavio.lifetrack.model.lifeTrackJson
import fr.sytavio.lifetrack.sync.ApiResult
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.food.FoodPortion
import fr.sytavio.lifetrack.sync.food.Meal
import fr.sytavio.lifetrack.sync.health.BasalMetabolismSink
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.time.LocalDate
import kotlin.math.roundToInt

/**
 * Default [JournalRepository]: the day, goal, activity and entry-edit
 * endpoints, each behind [CachedFetcher] so a stored snapshot keeps the day
 * readable offline. Entry edits run online (JWT) and clear the cache on success.
 *
 * @param basalMetabolism receives the day's BMR estimate taken from its calorie range.
 */
class DefaultJournalRepository
    constructor(
        private val api: LifeTrackApiClient,
        private val fetcher: CachedFetcher,
        private val basalMetabolism: BasalMetabolismSink = BasalMetabolismSink.NONE,
    ) : JournalRepository {
        override suspend fun day(date: LocalDate): DataResult<DaySummary> =
            coroutineScope {
                // The goal and activity are separate cache entries: kick them off
                // before the day fetch and await them once it resolves.
                val goal = async { goal() }
                // This starts at once in the scope, concurrently with the day fetch below.
                val activity = async { activity(date) }
                val detail =
                    fetcher.fetch(
                        key = dayKey(date),
                        decode = { lifeTrackJson.decodeFromString(NutritionDayDetailDto.serializer(), it) },
                        fetch = { api.get(HealthApi.nutritionDay(date), auth = AuthMode.JWT_ONLY) },
                    )
                when (detail) {
                    is DataResult.Failure -> {
                        // Cancel both lookups before returning the failure, because coroutineScope
                        // otherwise waits for its children and would hold the failed day until
                        // they finish.
                        goal.cancel()
                        activity.cancel()
                        detail
                    }

                    is DataResult.Success -> {
                        // goal() and activity() turn failures into null, so these awaits yield
                        // null rather than a Failure. The staleness reported is the day's alone.
                        DataResult.Success(
                            value = merge(date, detail.value, goal.await(), activity.await()),
                            staleness = detail.staleness,
                        )
                    }
                }
            }

        override suspend fun cachedDay(date: LocalDate): DaySummary? {
            // Same composition as [day], but from cached snapshots only, never the
            // network. Null until the day has been cached.
            val detail =
                fetcher.cached(dayKey(date)) {
                    lifeTrackJson.decodeFromString(NutritionDayDetailDto.serializer(), it)
                } ?: return null
            val goal =
                fetcher.cached(GOAL_KEY) {
                    lifeTrackJson.decodeFromString(ActiveGoalDto.serializer(), it)
                }?.value
            val activity =
                fetcher.cached(activityKey(date)) {
                    lifeTrackJson.decodeFromString(ListSerializer(MergedActivityDto.serializer()), it)
                }?.value?.firstOrNull { it.date == date.toString() }
            return merge(date, detail.value, goal, activity)
        }

        /**
         * The active goal, swallowing any failure: the day is still readable without its
         * targets.
         */
        private suspend fun goal(): ActiveGoalDto? =
            (
                fetcher.fetch(
                    key = GOAL_KEY,
                    decode = { lifeTrackJson.decodeFromString(ActiveGoalDto.serializer(), it) },
                    fetch = { api.get("/api/health/goals/active", auth = AuthMode.JWT_ONLY) },
                ) as? DataResult.Success
            )?.value

        /**
         * The day's activity row, swallowing any failure: the activity then simply
         * stays hidden.
         */
        private suspend fun activity(date: LocalDate): MergedActivityDto? =
            (
                fetcher.fetch(
                    key = activityKey(date),
                    decode = { lifeTrackJson.decodeFromString(ListSerializer(MergedActivityDto.serializer()), it) },
                    fetch = {
                        api.get(
                            "/api/health/activity",
                            query = mapOf("from" to date.toString(), "to" to date.toString()),
                            auth = AuthMode.JWT_ONLY,
                        )
                    },
                ) as? DataResult.Success
            )?.value?.firstOrNull { it.date == date.toString() }

        /** Compose the day's display model. */
        private fun merge(
            date: LocalDate,
            detail: NutritionDayDetailDto,
            goal: ActiveGoalDto?,
            activity: MergedActivityDto?,
        ): DaySummary {
            // The day's own targets win; the active goal's are the fallback.
            val activeGoalSummary = goal?.toSummary()
            // The day's targets replace the goal's as a whole set; they are not merged target by
            // target.
            val goalTargets = detail.targets ?: goal?.targets
            val targets = goalTargets?.toTargets()
            // Hand today's BMR estimate (if any) to the sink; a past or future day leaves it alone.
            val calorieRange = detail.calorieRange?.toRange()
            // This runs on every merge of today, including cachedDay. The sink receives null when
            // the day has no calorie range.
            if (date == LocalDate.now()) basalMetabolism.putBasalMetabolism(calorieRange?.bmrKcal)
            val totals = detail.totals.toTotals()
            // The budget is taken from the first non-null of: the day total, the goal summary,
            // then the effective calorie target.
            val budget =
                detail.totals.budgetKcal
                    ?: activeGoalSummary?.budgetKcal
                    ?: targets?.get(NutritionTarget.CALORIES)?.effective
            // This is taken from the day only. It is not recomputed when the budget above came
            // from a fallback.
            val vsBudget = detail.totals.vsBudgetKcal
            val protein =
                detail.proteinGoalG
                    ?: targets?.get(NutritionTarget.PROTEIN)?.effective
            return DaySummary(
                date = date,
                totals = totals,
                budgetKcal = budget,
                vsBudgetKcal = vsBudget,
                proteinGoalG = protein,
                waterMl = detail.waterMl,
                waterGoalMl = detail.waterGoalMl,
                burnedKcal = activity?.activeKcal,
                steps = activity?.steps,
                distanceM = activity?.distanceM,
                activeMinutes = activity?.activeMinutes,
                meals = mealGroups(detail.meals),
                goal = activeGoalSummary,
                // The other macros expose their effective target for the day.
                carbsGoalG = targets?.get(NutritionTarget.CARBS)?.effective,
                fatGoalG = targets?.get(NutritionTarget.FAT)?.effective,
                fiberGoalG = targets?.get(NutritionTarget.FIBER)?.effective,
                manualTargets = targets?.manualTargets ?: emptySet(),
                calorieRange = calorieRange,
                totalBurnedKcal = activity?.totalKcal,
            )
        }

        /** The four meals in display order; an untouched meal still renders, at zero. */
        private fun mealGroups(meals: List<MealTotalsDto>): List<MealGroup> {
            // When two rows map to the same meal, associateBy keeps the last one. A meal outside
            // MEAL_ORDER is dropped.
            val byMeal = meals.associateBy { Meal.fromWire(it.meal) }
            return MEAL_ORDER.map { meal ->
                val dto = byMeal[meal]
                MealGroup(
                    meal = meal,
                    kcal = dto?.kcal ?: 0.0,
                    proteinG = dto?.proteinG ?: 0.0,
                    carbsG = dto?.carbsG ?: 0.0,
                    fatG = dto?.fatG ?: 0.0,
                    entries = dto?.entries.orEmpty().map { it.toEntry(meal) }.sortedBy { it.eatenAt },
                    nutriscore = dto?.nutriscore?.asMealNutriScore(),
                )
            }
        }

        override suspend fun deleteEntry(entryId: Long): DataResult<Unit> =
            when (val result = api.delete(HealthApi.nutritionEntry(entryId), auth = AuthMode.JWT_ONLY)) {
                is ApiResult.Ok -> {
                    // The day holds the entry: clear the cache so it reads fresh.
                    invalidate()
                    DataResult.Success(Unit)
                }

                is ApiResult.Failure -> {
                    result.toDataFailure()
                }
            }

        override suspend fun updateEntry(
            entry: JournalEntry,
            quantity: Double,
            meal: Meal,
            portion: FoodPortion?,
        ): DataResult<JournalEntry> {
            // Fail locally before the network: neither a non-positive quantity nor a
            // non-positive stored quantity can be edited.
            if (quantity <= 0.0) {
                return DataResult.Failure(
                    SyncFailure.PAYLOAD,
                    "La quantité doit être supérieure à zéro.",
                )
            }
            // A stored quantity of zero or less fails with the generic payload message, not the
            // quantity message above.
            if (entry.quantity <= 0.0) {
                return DataResult.Failure(SyncFailure.PAYLOAD, DataMessages.of(SyncFailure.PAYLOAD))
            }
            // Only a food-linked entry (`foodItemId` set) with a declared portion is
            // portion-scaled; the typed quantity is then sent in the portion's unit.
            val scaledPortion = portion?.takeIf { it.isDeclared && entry.foodItemId != null }
            val sentQuantity =
                scaledPortion?.amountFor(quantity) ?: quantity
            // An unchanged amount resends the stored quantity, without a unit tag.
            val unchanged = sentQuantity == entry.quantity
            val qtyUnit = scaledPortion?.unit.takeIf { !unchanged }
            val body =
                lifeTrackJson.encodeToString(
                    FoodEntryUpdateDto.serializer(),
                    FoodEntryUpdateDto(
                        quantity =
                            when {
                                unchanged -> entry.quantity
                                // With a scaled portion, the body carries the quantity as typed,
                                // unrounded, in the portion's unit. sentQuantity (the converted
                                // amount) only drives the unchanged test and the optimistic
                                // fallback.
                                scaledPortion != null -> quantity
                                else -> round1(quantity)
                            },
                        meal = meal.wire,
                        portionUnit = qtyUnit,
                    ),
                )
            // An entry whose values are not derived sends its own macro values along.
            val patch = if (entry.values.derived) body else body.withOwnValues(entry)
            return when (val result = api.patch(HealthApi.nutritionEntry(entry.id), patch, auth = AuthMode.JWT_ONLY)) {
                is ApiResult.Ok -> {
                    // The cache is cleared as soon as the server accepts, before the response is
                    // decoded. This happens whether or not the body can be read back.
                    invalidate()
                    // A body we cannot read back is still a saved edit, so degrade to
                    // the optimistic entry instead of failing.
                    val updated =
                        runCatching {
                            lifeTrackJson.decodeFromString(FoodEntryReadDto.serializer(), result.value)
                        }.fold(
                            onSuccess = { it.toEntry(meal) },
                            onFailure = { entry.copy(meal = meal, quantity = sentQuantity) },
                        )
                    DataResult.Success(updated)
                }

                is ApiResult.Failure -> {
                    result.toDataFailure()
                }
            }
        }

        /**
         * `this` (a serialized [FoodEntryUpdateDto]) with the entry's own macro values
         * added as top-level keys, `null` where the entry has no value.
         */
        private fun String.withOwnValues(entry: JournalEntry): String {
            // The receiver always comes from encoding a FoodEntryUpdateDto, so it parses to an
            // object and jsonObject does not throw here.
            val fields = lifeTrackJson.parseToJsonElement(this).jsonObject
            val macros =
                EntryMacro.entries.associate { macro ->
                    macro.wire to (
                        entry.valueOf(macro)?.let { JsonPrimitive(it) } ?: JsonNull
                    )
                }
            // Map `+` lets the right side win, so a macro key that collides with a DTO field
            // overwrites that field.
            return lifeTrackJson.encodeToString(JsonObject.serializer(), JsonObject(fields + macros))
        }

        // Clear the fetcher's cache so the next read reloads.
        private suspend fun invalidate() = fetcher.clear()

        // Rounds to one decimal, with halves going up: 2.46 becomes 24.6, then 25, then 2.5.
        // Likewise 2.25 becomes 22.5, then 23, then 2.3.
        private fun round1(value: Double): Double = (value * 10.0).roundToInt() / 10.0

        private companion object {
            val MEAL_ORDER = listOf(Meal.BREAKFAST, Meal.LUNCH, Meal.DINNER, Meal.SNACK)
            /**
             * A single goal entry is shared by every day, while day and activity keys carry the
             * ISO date.
             */
            const val GOAL_KEY = "journal.goal.active"

            fun dayKey(date: LocalDate): String = "journal.day.$date"

            fun activityKey(date: LocalDate): String = "journal.activity.$date"
        }
    }
