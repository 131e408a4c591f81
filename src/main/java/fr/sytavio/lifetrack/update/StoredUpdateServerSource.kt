package fr.sytavio.lifetrack.update

import fr.sytavio.lifetrack.data.auth.CredentialStore
import fr.sytavio.lifetrack.sync.ConfigurationStore

/**
 * Implémentation de production : lit les paramètres de session sauvegardés.
 *
 * Ordre de priorité :
 *
 * 1. Le compte authentifié ([StoredAccount.serverUrl], [StoredAccount.allowCleartext]).
 * 2. La configuration de synchronisation si elle existe.
 * 3. Le repli [defaultServerUrl].
 *
 * Si tout est vide, renvoie `null`.
 */
class StoredUpdateServerSource(
    private val credentials: CredentialStore,
    private val configuration: ConfigurationStore,
    private val defaultServerUrl: String,
) : UpdateServerSource {
    override suspend fun current(): UpdateServer? {
        val account = runCatching { credentials.read() }.getOrNull()
        val configured = runCatching { configuration.read() }.getOrNull()

        val serverUrl =
            account?.serverUrl?.takeIf(String::isNotBlank)
                ?: configured?.serverUrl?.takeIf(String::isNotBlank)
                ?: defaultServerUrl.takeIf(String::isNotBlank)
                ?: return null
        val allowCleartext =
            (account?.allowCleartext == true) || (configured?.allowCleartext == true)
        return UpdateServer(
            serverUrl.trimEnd('/'),
            allowCleartext,
        )
    }
}
