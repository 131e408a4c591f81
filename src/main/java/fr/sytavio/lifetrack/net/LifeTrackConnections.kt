package fr.sytavio.lifetrack.net

import okhttp3.ConnectionPool

/**
 * The single [ConnectionPool] shared by the app's [okhttp3.OkHttpClient]s, so clients reuse each
 * other's idle connections instead of each holding a pool of its own.
 */
internal object LifeTrackConnections {
    /**
     * Built once, on first use of the object; every client given it shares it.
     */
    val pool: ConnectionPool = ConnectionPool()
}
