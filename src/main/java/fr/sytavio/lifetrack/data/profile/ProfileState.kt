package fr.sytavio.lifetrack.data.profile

/**
 * État du profil côté client : soit configuré, soit absent.
 */
sealed interface ProfileState {

    /**
     * Null whenever the state is Missing, whatever its message.
     */
    val profileOrNull: HealthProfile? get() = (this as? Configured)?.profile

    /**
     * True only for Configured.
     */
    val isConfigured: Boolean get() = this is Configured

    /** Profil existant. */
    data class Configured(val profile: HealthProfile) : ProfileState

    /** Aucun profil, avec un message optionnel. */
    data class Missing(val message: String? = null) : ProfileState
}
