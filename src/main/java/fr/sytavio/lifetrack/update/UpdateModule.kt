package fr.sytavio.lifetrack.update

import android.content.Context
import fr.sytavio.lifetrack.BuildConfig
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.store.EncryptedCredentialStore
import fr.sytavio.lifetrack.session.SessionReset
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import fr.sytavio.lifetrack.update.download.DownloadManagerApkDownloader
import fr.sytavio.lifetrack.update.net.OkHttpApkManifestClient
import fr.sytavio.lifetrack.update.store.SharedPreferencesUpdateStore

/**
 * Composition root for APK updates: the update server source, the Android notifier, and the
 * process-wide [UpdateRepository] singleton.
 */
object UpdateModule {
    /**
     * A getter, so the BuildConfig value is read on each access rather than stored.
     */
    val defaultServerUrl: String get() = BuildConfig.DEFAULT_SERVER_URL

    /**
     * Volatile lets the unlocked fast-path read see a fully built instance.
     */
    @Volatile
    private var repository: UpdateRepository? = null

    @Volatile
    private var downloader: DownloadManagerApkDownloader? = null

    /** The process-wide updater, built on first use. */
    fun updateRepository(context: Context): UpdateRepository {
        repository?.let { return it }
        // Only the application context is kept, so the singleton never holds an Activity.
        val application = context.applicationContext
        return synchronized(this) {
            // Re-read under the lock so concurrent first callers share one instance.
            repository ?: build(application).also { repository = it }
        }
    }

    /**
     * The reset path: reads the stored account's server URL and logs out.
     */
    fun sessionReset(context: Context): SessionReset {
        val application = context.applicationContext
        val credentials = EncryptedCredentialStore(application)
        val authRepository = DataModule.authRepository(application)
        // Built fresh on every call; nothing here is cached.
        return object : SessionReset {
            override suspend fun accountServerUrl(): String? =
                runCatching { credentials.read()?.serverUrl }.getOrNull()

            override suspend fun clear() {
                authRepository.logOut()
            }
        }
    }

    private fun build(application: Context): UpdateRepository {
        // One downloader instance serves as both installer and artifacts.
        val downloads = downloads(application)
        return DefaultUpdateRepository(
            servers = StoredUpdateServerSource(
                credentials = EncryptedCredentialStore(application),
                configuration = EncryptedConfigurationStore(application),
                defaultServerUrl = BuildConfig.DEFAULT_SERVER_URL,
            ),
            manifests = OkHttpApkManifestClient(),
            store = SharedPreferencesUpdateStore(application),
            downloads = downloads,
            digests = downloads,
            notifier = AndroidUpdateNotifier(application),
            installedVersionCode = BuildConfig.VERSION_CODE,
            installedVersion = BuildConfig.VERSION_NAME,
        )
    }

    /**
     * The process-wide DownloadManager-backed engine, used by the repository as both installer and
     * file digest.
     */
    private fun downloads(application: Context): DownloadManagerApkDownloader =
        downloader ?: synchronized(this) {
            downloader ?: DownloadManagerApkDownloader(application).also { downloader = it }
        }

    /**
     * Replaces the process-wide repository; `null` makes the next call build a fresh one.
     */
    fun overrideRepository(value: UpdateRepository?) {
        // The cached downloader is kept; only the repository is swapped.
        synchronized(this) { repository = value }
    }
}
