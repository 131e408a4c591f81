/*
 * Result holding either an ApkManifest or an UpdateFailure, never both.
 */
package fr.sytavio.lifetrack.update

sealed interface ManifestResult {
    data class Ok(val manifest: fr.sytavio.lifetrack.update.ApkManifest) : ManifestResult
    data class Failed(val failure: UpdateFailure) : ManifestResult
}
