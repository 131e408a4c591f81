package fr.sytavio.lifetrack.data.profile

import fr.sytavio.lifetrack.data.DataResult

/**
 * The health profile: the parameters the calorie model needs.
 */
interface ProfileRepository {
    /**
     * Unlike save and setBmrMethod, this yields a ProfileState rather than a HealthProfile.
     */
    suspend fun profile(): DataResult<ProfileState>

    /** Saves the profile figures. */
    suspend fun save(draft: ProfileDraft): DataResult<HealthProfile>

    /** Changes the BMR method used for the calorie target. */
    suspend fun setBmrMethod(method: BmrMethod): DataResult<HealthProfile>
}
