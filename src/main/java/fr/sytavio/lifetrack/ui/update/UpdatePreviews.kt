/*
 * Compose previews of the update banner and the update card, one for each update phase and check
 * outcome. A shared release and the snapshot builder produce an UpdateSnapshot, and each preview
 * wraps it in UpdateUiState. Banner previews go through the Banner helper, while card previews
 * call UpdateCard inside LifeTrackTheme themselves. Every preview passes UpdateActions.NoOp, so
 * buttons do nothing when tapped.
 */
package fr.sytavio.lifetrack.ui.update

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import fr.sytavio.lifetrack.ui.theme.LifeTrackTheme
import fr.sytavio.lifetrack.update.ApkRelease
import fr.sytavio.lifetrack.update.UpdateCheck
import fr.sytavio.lifetrack.update.UpdateFailure
import fr.sytavio.lifetrack.update.UpdatePhase
import fr.sytavio.lifetrack.update.UpdateSnapshot
import java.time.Instant

/**
 * Release used by every phase that carries one, so all previews show the same version and size.
 * 64,453,694 bytes is about 61.5 MiB, which UpdateText.fileSize prints with one decimal because it
 * is under 100.
 */
private val release = ApkRelease(
    file = "lifetrack-companion-0.7.0.apk",
    version = "0.7.0",
    versionCode = 7,
    sizeBytes = 64_453_694L,
    sha256 = "a34274bb5bd720690fe7d1f10f9ceaf969aecfd9e4a051f23ecae971db9deba2",
    builtAt = Instant.parse("2026-08-18T15:59:33Z"),
)

/**
 * Every preview shares installed version 0.6.0 (code 6), and all but the never-checked card share a
 * fixed check time, so only the phase, the last check result and the check count vary.
 */
private fun snapshot(
    phase: UpdatePhase,
    lastCheckResult: UpdateCheck? = null,
    completedChecks: Int = 0,
) = UpdateSnapshot(
    phase = phase,
    installedVersion = "0.6.0",
    installedVersionCode = 6,
    lastCheckAt = Instant.parse("2026-08-18T07:05:12Z"),
    lastCheckResult = lastCheckResult,
    completedChecks = completedChecks,
)

/**
 * Applies the app theme around UpdateBanner, so banner previews need only supply a state.
 */
@Composable
private fun Banner(state: UpdateUiState) {
    LifeTrackTheme {
        UpdateBanner(state = state, actions = UpdateActions.NoOp)
    }
}

@Preview(name = "Banner — update available", showBackground = true)
@Composable
private fun AvailablePreview() = Banner(UpdateUiState(snapshot(UpdatePhase.Available(release))))

/**
 * 32,000,000 of 64,453,694 bytes shows the progress at roughly half, about 49.6%.
 */
@Preview(name = "Banner — downloading", showBackground = true)
@Composable
private fun DownloadingPreview() = Banner(
    UpdateUiState(
        snapshot(UpdatePhase.Downloading(release, downloadedBytes = 32_000_000L, totalBytes = release.sizeBytes)),
    ),
)

@Preview(name = "Banner — verifying", showBackground = true)
@Composable
private fun VerifyingPreview() = Banner(UpdateUiState(snapshot(UpdatePhase.Verifying(release))))

/**
 * Ready holds the release plus the path of the downloaded file.
 */
@Preview(name = "Banner — ready to install", showBackground = true)
@Composable
private fun ReadyPreview() = Banner(
    UpdateUiState(snapshot(UpdatePhase.Ready(release, "/sdcard/lifetrack-0.7.0.apk"))),
)

/**
 * Same Ready phase as ReadyPreview; only unknownSourcesRequired differs.
 */
@Preview(name = "Banner — needs unknown-sources permission", showBackground = true)
@Composable
private fun UnknownSourcesPreview() = Banner(
    UpdateUiState(
        snapshot(UpdatePhase.Ready(release, "/sdcard/lifetrack-0.7.0.apk")),
        unknownSourcesRequired = true,
    ),
)

/**
 * This failure keeps its release, while the network failure below has none, so both shapes of
 * Failed are previewed.
 */
@Preview(name = "Banner — checksum mismatch", showBackground = true)
@Composable
private fun ChecksumPreview() = Banner(
    UpdateUiState(snapshot(UpdatePhase.Failed(UpdateFailure.CHECKSUM_MISMATCH, release))),
)

@Preview(name = "Banner — network failure", showBackground = true)
@Composable
private fun NetworkFailurePreview() = Banner(
    UpdateUiState(snapshot(UpdatePhase.Failed(UpdateFailure.NETWORK))),
)

/**
 * Up to date: the last check found nothing newer than the installed code 6.
 */
@Preview(name = "Card — checked, up to date", showBackground = true)
@Composable
private fun CardPreview() = LifeTrackTheme {
    // The phase and the last check result agree here, and completedChecks = 4 shows a card after
    // several checks.
    UpdateCard(
        state = UpdateUiState(
            snapshot(
                UpdatePhase.UpToDate,
                lastCheckResult = UpdateCheck.UpToDate,
                completedChecks = 4,
            ),
        ),
        actions = UpdateActions.NoOp,
    )
}

@Preview(name = "Card — update available", showBackground = true)
@Composable
private fun CardAvailablePreview() = LifeTrackTheme {
    UpdateCard(
        state = UpdateUiState(snapshot(UpdatePhase.Available(release))),
        actions = UpdateActions.NoOp,
    )
}

@Preview(name = "Card — failed check", showBackground = true)
@Composable
private fun CardFailedCheckPreview() = LifeTrackTheme {
    // The phase is back to Idle while the last result is still the network failure, so the card
    // must read the failure from lastCheckResult rather than from the phase.
    UpdateCard(
        state = UpdateUiState(
            snapshot(
                UpdatePhase.Idle,
                lastCheckResult = UpdateCheck.Failed(UpdateFailure.NETWORK),
                completedChecks = 1,
            ),
        ),
        actions = UpdateActions.NoOp,
    )
}

@Preview(name = "Card — never checked", showBackground = true)
@Composable
private fun CardNeverCheckedPreview() = LifeTrackTheme {
    // copy clears the fixed check time that snapshot sets, giving the never-checked state;
    // UpdateText.checkedAt returns null for that time.
    UpdateCard(
        state = UpdateUiState(snapshot(UpdatePhase.Idle).copy(lastCheckAt = null)),
        actions = UpdateActions.NoOp,
    )
}
