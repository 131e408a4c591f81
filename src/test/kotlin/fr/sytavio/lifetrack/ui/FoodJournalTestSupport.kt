package fr.sytavio.lifetrack.ui

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.data.devicekey.DeviceKeyWriteResult
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.SyncConfiguration
import fr.sytavio.lifetrack.sync.food.FoodModule
import fr.sytavio.lifetrack.sync.store.EncryptedConfigurationStore
import java.time.Duration
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The journal, foods, recipes and catch-up tests run the app's own repositories against the stub
 * server, logged in the way a user does: the server address and account typed into the login, then
 * the device key setup makes for the food log.
 */
internal object StubSession {
    const val EMAIL = "camille@exemple.fr"
    const val PASSWORD = "motdepasse"

    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun start(): LifeTrackStubServer {
        FakeAndroidKeyStore.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        // Each test gets the app's collaborators anew, bound to this test's application.
        DataModule.reset()
        FoodModule.override(null)
        ServiceLocator.overrideSyncRepository(null)
        val server = LifeTrackStubServer().start()
        server.addAccount(EMAIL, PASSWORD)
        runBlocking {
            val login = DataModule.authRepository(context).logIn(server.url, EMAIL, PASSWORD, allowCleartext = true)
            check(login is LoginResult.Success) { "login refused: $login" }
            // A device key for the food log and sync, saved with the server, as the settings do.
            val key = DataModule.deviceKeyRepository(context).create("Téléphone") as DeviceKeyWriteResult.Ok
            EncryptedConfigurationStore(context).write(SyncConfiguration(server.url, key.value.plaintext, allowCleartext = true))
        }
        return server
    }
}

/** The view model its factory builds, as the route gets it. */
internal inline fun <reified T : ViewModel> ViewModelProvider.Factory.build(): T =
    ViewModelProvider(ViewModelStore(), this)[T::class.java]

/**
 * Runs the main looper, letting its clock move on so debounces and delays elapse, until [predicate]
 * holds for the state.
 */
internal fun <T> StateFlow<T>.awaitState(timeoutMillis: Long = 10_000, predicate: (T) -> Boolean): T {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val current = value
        if (predicate(current)) return current
        if (System.currentTimeMillis() > end) throw AssertionError("state never reached: $current")
        Thread.sleep(10)
    }
}
