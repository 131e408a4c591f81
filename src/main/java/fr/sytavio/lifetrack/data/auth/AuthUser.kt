package fr.sytavio.lifetrack.data.auth

/**
 * User profile exposed by the auth layer.
 */
data class AuthUser(
    val id: Long,
    val email: String,
    val displayName: String,
    val role: String,
    val enabledModules: List<String> = emptyList(),
) {
    // An empty module list counts as having the health module.
    val hasHealthModule: Boolean
        get() = enabledModules.isEmpty() || MODULE_HEALTH in enabledModules

    companion object {
        /**
         * Compared exactly, case included, against enabledModules entries when computing
         * hasHealthModule.
         */
        const val MODULE_HEALTH = "health"
    }
}
