package fr.sytavio.lifetrack.data.targets

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.roundToInt

/**
 * Builds the JSON body for updating the nutrition targets.
 *
 * Every target is written: a target present in [overrides] gets its value, any target
 * absent from [overrides] is sent as explicit `null`. Calories are sent as an Int, the
 * others as Double.
 */
object TargetsUpdateBody {
    /** JSON key of each target in the body. */
    fun key(target: NutritionTarget): String = when (target) {
        NutritionTarget.CALORIES -> "calorie_target_kcal"
        NutritionTarget.PROTEIN -> "protein_target_g"
        NutritionTarget.CARBS -> "carbs_target_g"
        NutritionTarget.FAT -> "fat_target_g"
        NutritionTarget.FIBER -> "fiber_target_g"
    }

    /**
     * Keys come from every enum entry, not from overrides, so the body holds exactly one key per
     * target.
     */
    fun of(overrides: Map<NutritionTarget, Double?>): JsonObject = JsonObject(
        NutritionTarget.entries.associate { target ->
            val value = overrides[target]
            key(target) to
                if (value == null) {
                    // A target missing from overrides becomes an explicit JSON null rather than
                    // being left out, so every key is always present.
                    JsonNull
                } else {
                    // Calories are sent as a whole number; the macros keep their decimals.
                    if (target == NutritionTarget.CALORIES) {
                        // roundToInt rounds halves upward, so 2150.5 becomes 2151, and it throws
                        // on NaN.
                        JsonPrimitive(value.roundToInt())
                    } else {
                        JsonPrimitive(value)
                    }
                }
        },
    )
}
