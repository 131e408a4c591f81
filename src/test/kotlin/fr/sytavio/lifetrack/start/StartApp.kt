// The app's start here, where Robolectric is the Android host: it starts the stubs/ server on 127.0.0.1,
// creates the real LifeTrackApplication and launches the real MainActivity (with an intent action if one is
// given), lets the user's own setup flow point the app at the stub (the account's e-mail, password and the
// stub's URL typed into the setup form, the rest of the wizard left for later), and saves a screenshot of the screen. It does no job's work itself.
// Not a test (surefire's default includes skip it); README.md gives the command:
//   mvn -B test -Dtest=StartApp [-Dlifetrack.account=EMAIL:PASSWORD] [-Dlifetrack.action=ACTION] [-Dlifetrack.screenshot=FILE]
package fr.sytavio.lifetrack.start

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.ui.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        FakeAndroidKeyStore.install()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // On a device androidx.startup does this from the merged manifest.
        WorkManager.initialize(context, Configuration.Builder().build())
        val server = LifeTrackStubServer().start()
        val intent = Intent(context, MainActivity::class.java).setAction(System.getProperty("lifetrack.action"))
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            val account = System.getProperty("lifetrack.account").orEmpty()
            if (':' in account) {
                val (email, password) = account.split(':', limit = 2)
                server.addAccount(email, password)
                signIn(context, server.url, email, password)
                // The rest of the wizard waits: "finish later" opens the journal.
                compose.onNodeWithText(context.getString(R.string.setup_later)).performClick()
            }
            compose.waitForIdle()
            val file = File(System.getProperty("lifetrack.screenshot", "target/lifetrack-start.png")).absoluteFile
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                file.parentFile?.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("LifeTrack ran against the stub server at ${server.url}; screenshot: $file")
        }
        server.stop()
    }

    /** What a user types into the setup wizard's account step. */
    private fun signIn(context: Context, serverUrl: String, email: String, password: String) {
        fun field(label: Int) = compose.onNode(hasText(context.getString(label)) and hasSetTextAction())
        compose.onNodeWithText(context.getString(R.string.setup_account_server_toggle)).performClick()
        field(R.string.setup_account_server).performTextReplacement(serverUrl)
        compose.onNodeWithText(context.getString(R.string.setup_account_cleartext)).performClick()
        field(R.string.setup_account_email).performTextReplacement(email)
        field(R.string.setup_account_password).performTextReplacement(password)
        compose.onNodeWithText(context.getString(R.string.setup_account_submit)).performClick()
        compose.waitUntil(15_000) {
            listOf(R.string.setup_account_submit, R.string.setup_saving).all {
                compose.onAllNodes(hasText(context.getString(it))).fetchSemanticsNodes().isEmpty()
            }
        }
    }
}
