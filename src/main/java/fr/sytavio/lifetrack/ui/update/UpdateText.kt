package fr.sytavio.lifetrack.ui.update

import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.update.UpdateFailure
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt

/** Formatting helpers for the update section. */
object UpdateText {

    /**
     * Both formatters carry no zone, and formatting an Instant needs one, so callers apply
     * withZone each time.
     */
    private val TIMESTAMP: DateTimeFormatter =
        DateTimeFormatter.ofPattern("dd/MM/yyyy 'à' HH:mm:ss", Locale.FRANCE)

    private val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.FRANCE)

    /** A file size in megabytes; empty when the size is unknown. */
    fun fileSize(bytes: Long): String {
        if (bytes <= 0) return ""
        // Divides by 1024², so values are mebibytes labelled Mo. 64,453,694 bytes gives "61,5 Mo"
        // with the French decimal comma. From 100 MiB on, decimals are dropped, so 157,286,400
        // bytes gives "150 Mo".
        val mib = bytes / (1024.0 * 1024.0)
        return if (mib >= 100) {
            "%d\u00a0Mo".format(Locale.FRANCE, mib.roundToInt())
        } else {
            "%.1f\u00a0Mo".format(Locale.FRANCE, mib)
        }
    }

    /** A build's date, day only; null when the date is unknown. */
    fun buildDate(at: Instant?, zone: ZoneId = ZoneId.systemDefault()): String? =
        at?.let { DAY.withZone(zone).format(it) }

    /** An absolute timestamp for "checked at …"; null when nothing has been checked yet. */
    fun checkedAt(at: Instant?, zone: ZoneId = ZoneId.systemDefault()): String? =
        at?.let { TIMESTAMP.withZone(zone).format(it) }

    /** The message to show for a classified failure. */
    fun failureLabel(failure: UpdateFailure): Int = when (failure) {
        // No else branch, so a new UpdateFailure constant will not compile until it gets a message
        // here.
        UpdateFailure.NOT_CONFIGURED -> R.string.update_failure_not_configured
        UpdateFailure.CLEARTEXT_BLOCKED -> R.string.update_failure_cleartext
        UpdateFailure.NETWORK -> R.string.update_failure_network
        UpdateFailure.MANIFEST_MISSING -> R.string.update_failure_manifest_missing
        UpdateFailure.MANIFEST_MALFORMED -> R.string.update_failure_manifest_malformed
        UpdateFailure.DOWNLOAD_FAILED -> R.string.update_failure_download
        UpdateFailure.CHECKSUM_MISMATCH -> R.string.update_failure_checksum
        UpdateFailure.INSTALL_UNAVAILABLE -> R.string.update_failure_install_unavailable
        UpdateFailure.UNKNOWN -> R.string.update_failure_unknown
    }

    // Non-breaking space, so a figure and its unit stay on one line.
    const val NO_BREAK_SPACE = "\u00a0"
}
