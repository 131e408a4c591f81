package fr.sytavio.lifetrack.data.net

/** The session the repositories need per call: where the server is and how to sign. */
data class ApiSession(
    val baseUrl: String,
    val token: String?,
    val deviceKey: String?,
    val allowCleartext: Boolean,
) {
    /**
     * A blank string counts as no credential, so toString prints null for it rather than the mask.
     */
    val hasToken: Boolean get() = !token.isNullOrBlank()
    val hasDeviceKey: Boolean get() = !deviceKey.isNullOrBlank()

    // Masks the credentials so they never reach a log.
    override fun toString(): String =
        "ApiSession(baseUrl=$baseUrl, token=${if (hasToken) "***" else "null"}, " +
            "deviceKey=${if (hasDeviceKey) "***" else "null"}, allowCleartext=$allowCleartext)"
}
