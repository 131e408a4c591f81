package fr.sytavio.lifetrack.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.di.ServiceLocator
import fr.sytavio.lifetrack.stubs.FakeAndroidKeyStore
import fr.sytavio.lifetrack.stubs.LifeTrackStubServer
import fr.sytavio.lifetrack.sync.db.SyncDatabase
import fr.sytavio.lifetrack.update.UpdateModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * The app as a user meets it: the stub server on 127.0.0.1 with one account, the Android Keystore
 * stand-in for the encrypted stores, and a synchronous WorkManager. [launch] starts the real
 * MainActivity; [logInToJournal] goes through the setup's account step with the stub's URL.
 */
class LifeTrackAppRule(private val compose: ComposeTestRule) : ExternalResource() {
    val server = LifeTrackStubServer()
    val context: Context get() = ApplicationProvider.getApplicationContext()
    private val scenarios = ArrayList<ActivityScenario<MainActivity>>()

    override fun before() {
        FakeAndroidKeyStore.install()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build(),
        )
        // The app's process-wide services are built again for each test's application.
        DataModule.reset()
        ServiceLocator.overrideSyncRepository(null)
        UpdateModule.overrideRepository(null)
        // The sync queue's database is one per process: an earlier test's entries are not this account's.
        runBlocking(Dispatchers.IO) { SyncDatabase.get(context).clearAllTables() }
        server.start()
        server.addAccount(EMAIL, PASSWORD)
    }

    override fun after() {
        scenarios.forEach { it.close() }
        server.stop()
        FakeAndroidKeyStore.clear()
    }

    fun string(id: Int, vararg args: Any): String = context.getString(id, *args)

    fun closeActivities() {
        scenarios.forEach { it.close() }
        scenarios.clear()
    }

    fun launch(action: String? = null): ActivityScenario<MainActivity> {
        closeActivities()
        return ActivityScenario.launch<MainActivity>(Intent(context, MainActivity::class.java).setAction(action))
            .also { scenarios += it }
    }

    /** Waits until [count] nodes match [matcher]; the app talks to the stub on real threads. */
    fun waitFor(matcher: SemanticsMatcher, count: Int = 1) = compose.waitUntil(TIMEOUT) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().size >= count
    }

    fun waitForText(id: Int, count: Int = 1) = waitFor(hasText(string(id)), count)

    /** Clicks the node showing [id]'s text, scrolling it into view where it sits in a scrolling column. */
    fun click(id: Int, vararg args: Any) = press(compose.onNodeWithText(string(id, *args)))

    /** Clicks the [index]-th node showing [id]'s text, for labels used by more than one card. */
    fun clickNth(id: Int, index: Int) {
        press(compose.onAllNodes(hasText(string(id)))[index])
    }

    /** A click through the node's own action where it has one: a page still settling after the
     *  scroll cannot move the target from under it. */
    private fun press(node: SemanticsNodeInteraction) {
        runCatching { node.performScrollTo() }
        if (SemanticsActions.OnClick in node.fetchSemanticsNode().config) node.performSemanticsAction(SemanticsActions.OnClick)
        else node.performClick()
    }

    /** Flips the switch of [id]'s row: the row itself, else the nearest switch beside the text. */
    fun toggle(id: Int) {
        val label = compose.onNodeWithText(string(id)).fetchSemanticsNode()
        val siblings = checkNotNull(label.parent).children
        val at = siblings.indexOfFirst { it.id == label.id }
        val isSwitch = { node: SemanticsNode -> SemanticsProperties.ToggleableState in node.config }
        val switch = if (isSwitch(label)) label else
            siblings.drop(at).firstOrNull(isSwitch) ?: siblings.take(at).last(isSwitch)
        val node = compose.onNode(SemanticsMatcher("switch after ${string(id)}") { it.id == switch.id })
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    fun waitUntilGone(id: Int) = compose.waitUntil(TIMEOUT) {
        compose.onAllNodes(hasText(string(id))).fetchSemanticsNodes().isEmpty()
    }

    fun field(id: Int) = compose.onNode(hasSetTextAction() and hasText(string(id)))

    /** The setup's account step: another server (the stub's, over http), e-mail and password. */
    fun logIn(email: String = EMAIL, password: String = PASSWORD) {
        waitForText(R.string.setup_account_server_toggle)
        click(R.string.setup_account_server_toggle)
        field(R.string.setup_account_server).performTextReplacement(server.url)
        click(R.string.setup_account_cleartext)
        field(R.string.setup_account_email).performTextInput(email)
        field(R.string.setup_account_password).performTextInput(password)
        click(R.string.setup_account_submit)
    }

    /** Logs in through setup, leaves the rest of it for later and lands on the journal. */
    fun logInToJournal() {
        launch()
        logIn()
        waitForText(R.string.setup_profile_intro)
        click(R.string.setup_later)
        waitForText(R.string.screen_journal_title, count = 2)
    }

    /** The Foods tab: searches [name] and opens its portion sheet, scrolling the short screen's results. */
    fun openFoodFromSearch(name: String) {
        compose.onNodeWithText(string(R.string.nav_foods)).performClick()
        compose.onNode(hasSetTextAction()).performTextInput(name)
        waitFor(hasText(context.resources.getQuantityString(R.plurals.foods_results_count, 1, 1)))
        val result = hasText(name) and hasClickAction() and !hasSetTextAction()
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(result)
        compose.onNode(result).performClick()
    }

    fun openSettings() {
        compose.onNodeWithContentDescription(string(R.string.screen_settings_title)).performClick()
        waitForText(R.string.settings_theme_title)
    }

    /** Creates a device key from the settings' device keys card; the server card takes it up. */
    fun createDeviceKey() {
        click(R.string.device_keys_show)
        waitForText(R.string.device_keys_create)
        waitUntilGone(R.string.device_keys_loading)
        compose.waitForIdle()
        click(R.string.device_keys_create)
        waitForText(R.string.device_keys_created_ack)
    }

    /** The settings' server card: another server's [url], reached over http. */
    fun fillServerForm(url: String) {
        click(R.string.update_server_use_another)
        field(R.string.server_url_label).performTextReplacement(url)
        click(R.string.server_advanced)
        toggle(R.string.server_allow_cleartext)
        compose.waitForIdle()
    }

    companion object {
        const val EMAIL = "marie@mail.example"
        const val PASSWORD = "correct horse battery"
        const val TIMEOUT = 15_000L
    }
}
