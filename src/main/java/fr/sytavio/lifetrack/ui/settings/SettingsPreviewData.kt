package fr.sytavio.lifetrack.ui.settings

import fr.sytavio.lifetrack.data.auth.AuthState
import fr.sytavio.lifetrack.data.auth.AuthUser
import fr.sytavio.lifetrack.sync.HealthConnectAvailability
import fr.sytavio.lifetrack.sync.HealthPermissions
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.SyncFailure
import fr.sytavio.lifetrack.sync.SyncState
import fr.sytavio.lifetrack.ui.main.MainUiState
import fr.sytavio.lifetrack.ui.main.ServerFormState
import fr.sytavio.lifetrack.ui.targets.NutritionTargetsUiState
import fr.sytavio.lifetrack.ui.targets.ownersState
import fr.sytavio.lifetrack.ui.theme.ThemeMode

/**
 * Fixture states for Settings previews.
 */
object SettingsPreviewData {

    /**
     * Built on base() so theme and version match the other fixtures; only auth differs.
     */
    fun loggedIn(): SettingsUiState = base().copy(
        auth = AuthState.LoggedIn(
            user = AuthUser(
                id = 1,
                email = "demo.user@mail.example",
                displayName = "Demo User",
                role = "admin",
                enabledModules = listOf("health"),
            ),
        ),
    )

    /**
     * Logged out while a device key is present. loginDialog() layers its open form on top of this
     * state.
     */
    fun deviceKeyOnly(): SettingsUiState = base().copy(
        auth = AuthState.LoggedOut(
            deviceKeyAvailable = true,
            message = "Connecte-toi à ton compte pour débloquer le journal " +
                "et les statistiques.",
        ),
    )

    /** Device-key-only / logged-out with the account-connection modal open. */
    fun loginDialog(): SettingsUiState = deviceKeyOnly().copy(
        login = LoginFormState(
            visible = true,
            email = "demo.user@mail.example",
            password = "hunter2",
            error = "Identifiants invalides.",
        ),
    )

    /**
     * Auth error carrying an UNAUTHORIZED sync failure, for previewing the re-login prompt after
     * refused credentials.
     */
    fun sessionExpired(): SettingsUiState = base().copy(
        auth = AuthState.Error(
            failure = SyncFailure.UNAUTHORIZED,
            message = "Tes identifiants ont été refusés. Reconnecte-toi.",
        ),
    )

    /** Baseline settings state with no auth. */
    private fun base(): SettingsUiState = SettingsUiState(
        themeMode = ThemeMode.SYSTEM,
        versionName = "0.2.0",
        versionCode = 2,
    )

    /** Nutrition targets preview state. */
    fun targets(): NutritionTargetsUiState = ownersState()

    /** Main screen wired to a sync configuration. */
    fun configuredSync(): MainUiState {
        // The same configuration feeds both the form and savedConfiguration, so the form shows
        // exactly what the state holds.
        val configuration = SyncConfiguration(
            serverUrl = "https://sync.server.example",
            deviceKey = "ltk_a1b2c3d4_secret",
        )
        // Granted and required permissions are both ALL and every sync flag is true, giving the
        // fully set-up case.
        return MainUiState(
            sync = SyncState(
                permissionsGranted = true,
                healthConnect = HealthConnectAvailability.AVAILABLE,
                configured = true,
                periodicSyncScheduled = true,
                backgroundReadGranted = true,
            ),
            form = ServerFormState.from(configuration),
            savedConfiguration = configuration,
            grantedPermissions = HealthPermissions.ALL,
            requiredPermissions = HealthPermissions.ALL,
        )
    }
}
