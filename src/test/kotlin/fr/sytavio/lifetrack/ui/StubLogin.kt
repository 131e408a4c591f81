package fr.sytavio.lifetrack.ui

import android.content.Context
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.auth.LoginResult
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * A stub server with one account, the app logged in to it through its own login (the server
 * address a user types), and a way to build the screens' ViewModels from their own factories.
 */
class StubLogin(private val logIn: Boolean = true) : ExternalResource() {
    lateinit var server: LifeTrackStubServer
    val context: Context get() = ApplicationProvider.getApplicationContext()
    private val store = ViewModelStore()

    override fun before() {
        FakeAndroidKeyStore.install()
        DataModule.reset()
        server = LifeTrackStubServer().start()
        server.addAccount(EMAIL, PASSWORD)
        if (logIn) {
            val result = runBlocking {
                DataModule.authRepository(context).logIn(server.url, EMAIL, PASSWORD, allowCleartext = true)
            }
            check(result is LoginResult.Success) { "login failed: $result" }
        }
    }

    override fun after() {
        store.clear()
        server.stop()
        DataModule.reset()
    }

    inline fun <reified T : ViewModel> model(factory: ViewModelProvider.Factory): T =
        ViewModelProvider(storeOwner(), factory)[T::class.java]

    fun storeOwner(): ViewModelStore = store

    companion object {
        const val EMAIL = "ana@example.org"
        const val PASSWORD = "secret"
    }
}

/** Runs the main looper until [predicate] holds for the state (network replies land off the test thread). */
fun <T> StateFlow<T>.await(timeoutMs: Long = 10_000, predicate: (T) -> Boolean): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        val current = value
        if (predicate(current)) return current
        check(System.currentTimeMillis() < end) { "state never matched: $current" }
        Thread.sleep(20)
    }
}
