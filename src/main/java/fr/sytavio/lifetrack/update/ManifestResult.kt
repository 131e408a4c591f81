package fr.sytavio.lifetrack.update

internal sealed interface ManifestResult {
    data class Ok(val manifest: fr.sytavio.lifetrack.update.ApkManifest) : ManifestResult
    data class Failed(val failure: UpdateFailure) : ManifestResult
}
