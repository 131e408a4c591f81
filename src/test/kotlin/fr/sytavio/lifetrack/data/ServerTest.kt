package fr.sytavio.lifetrack.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.data.devicekey.DeviceKeyWriteResult
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.food.FoodModule
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signed in through the app's own login against a fresh stub server; repositories come from [DataModule]. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    protected val context: Context = ApplicationProvider.getApplicationContext()
    protected val server = LifeTrackStubServer().start()
    protected val userId = server.addAccount(EMAIL, PASSWORD)

    @Before
    fun logIn() = runBlocking {
        FakeAndroidKeyStore.install()
        // The app's singletons outlive a test: each test gets its own, bound to its own app.
        DataModule.reset()
        FoodModule.override(null)
        ServiceLocator.overrideSyncRepository(null)
        check(DataModule.authRepository(context).logIn(server.url, EMAIL, PASSWORD, allowCleartext = true) is LoginResult.Success)
    }

    /** What setup does: a device key made through the app, saved with the server as the sync configuration. */
    protected suspend fun configureSync(): SyncConfiguration {
        val key = (DataModule.deviceKeyRepository(context).create("Téléphone") as DeviceKeyWriteResult.Ok).value.plaintext
        return SyncConfiguration(server.url, key, allowCleartext = true).also { EncryptedConfigurationStore(context).write(it) }
    }

    @After
    fun stop() {
        server.stop()
        DataModule.reset()
    }

    companion object {
        const val EMAIL = "ana@example.org"
        const val PASSWORD = "secret"
    }
}
