package fr.sytavio.lifetrack.sync

/** False for failures raised before any contact with the server was attempted. */
val SyncOutcome.openedAConnection: Boolean
    get() = when (this) {
        is SyncOutcome.Success -> true
        is SyncOutcome.Failure -> failure != SyncFailure.NOT_CONFIGURED &&
            failure != SyncFailure.PERMISSION_DENIED &&
            failure != SyncFailure.HEALTH_CONNECT_UNAVAILABLE &&
            failure != SyncFailure.CLEARTEXT_BLOCKED
    }
