/*
 * Turns a serialized catch-up run record into the domain CatchupRun, filling defaults for missing
 * fields and tidying the name and timestamp.
 */
package fr.sytavio.lifetrack.data.catchup

import fr.sytavio.lifetrack.sync.food.parseInstantLenient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a record missing any key still decodes; SerialName maps the
 * snake_case keys.
 */
@Serializable
data class CatchupRunDto(
    val id: Long = 0,
    @SerialName("food_item_id") val foodItemId: Long? = null,
    @SerialName("food_name") val foodName: String? = null,
    @SerialName("weighed_cooked") val weighedCooked: Boolean = false,
    @SerialName("applied_at") val appliedAt: String? = null,
    @SerialName("entries_updated") val entriesUpdated: Int = 0,
) {
    /**
     * A name that is blank after trimming becomes null, so "  " gives null. appliedAt, which may
     * be null, is passed to parseInstantLenient.
     */
    fun toRun(): CatchupRun = CatchupRun(
        id = id,
        foodItemId = foodItemId,
        foodName = foodName?.trim()?.takeIf { it.isNotBlank() },
        weighedCooked = weighedCooked,
        appliedAt = parseInstantLenient(appliedAt),
        entriesUpdated = entriesUpdated,
    )
}
