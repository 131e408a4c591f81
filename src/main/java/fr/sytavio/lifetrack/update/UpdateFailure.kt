package fr.sytavio.lifetrack.update

/**
 * Why an update check or download could not complete.
 */
enum class UpdateFailure {
    /** No update source is configured. */
    NOT_CONFIGURED,

    /** The update source was blocked as cleartext traffic. */
    CLEARTEXT_BLOCKED,

    /** Network/transport error fetching the manifest. */
    NETWORK,

    /** The manifest was not found. */
    MANIFEST_MISSING,

    /** The manifest could not be parsed. */
    MANIFEST_MALFORMED,

    /** The APK download itself failed. */
    DOWNLOAD_FAILED,

    /** The downloaded APK's checksum did not match the manifest. */
    CHECKSUM_MISMATCH,

    /** The APK could not be installed. */
    INSTALL_UNAVAILABLE,

    /** Unexpected local/runtime failure. */
    UNKNOWN,
    /**
     * Required to end the constant list because a member function follows.
     */
    ;

    /**
     * `true` for failures worth retrying: network, download and unknown errors. The others
     * are treated as permanent.
     */
    val isRetryable: Boolean get() = when (this) {
        // Exhaustive without else, so a new constant will not compile until it is classified here.
        NETWORK, UNKNOWN, DOWNLOAD_FAILED -> true
        NOT_CONFIGURED, CLEARTEXT_BLOCKED, MANIFEST_MISSING, MANIFEST_MALFORMED,
        CHECKSUM_MISMATCH, INSTALL_UNAVAILABLE -> false
    }
}
