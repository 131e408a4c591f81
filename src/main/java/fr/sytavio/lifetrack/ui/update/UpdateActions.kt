package fr.sytavio.lifetrack.ui.update

/**
 * User intents raised by the update banner and the update settings card. Every callback defaults
 * to a no-op; [NoOp] is an instance with all defaults.
 */
data class UpdateActions(
    val onCheckNow: () -> Unit = {},
    val onAutomaticChecksChange: (Boolean) -> Unit = {},
    val onDownload: () -> Unit = {},
    val onInstall: () -> Unit = {},
    val onDismiss: () -> Unit = {},
    val onRetry: () -> Unit = {},
    val onOpenUnknownSourcesSettings: () -> Unit = {},
    val onOpenDownloadedFile: () -> Unit = {},
    val onOpenDownloadsPage: () -> Unit = {},
) {
    companion object {
        val NoOp = UpdateActions()
    }
}
