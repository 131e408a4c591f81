package fr.sytavio.lifetrack.data.profile

import fr.sytavio.lifetrack.model.lifeTrackJson
import kotlinx.serialization.json.Json

/**
 * [lifeTrackJson] with explicit nulls, for the profile PUT: a null water goal, calorie floor or
 * BMR method is sent as null, which clears it, instead of being left out.
 */
internal val profilePutJson: Json = Json(lifeTrackJson) { explicitNulls = true }
