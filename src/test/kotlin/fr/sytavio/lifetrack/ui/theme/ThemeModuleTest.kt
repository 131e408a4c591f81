/*
 * Checks that ThemeModule hands out one controller per context and that setting a mode reaches
 * both the controller's mode flow and the stored UI preferences.
 */
package fr.sytavio.lifetrack.ui.theme

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeModuleTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun themeModeIsStoredAndReadBack() = runBlocking {
        val controller = ThemeModule.themeController(context)
        // The same context returns the same controller instance.
        assertSame(controller, ThemeModule.themeController(context))

        controller.setMode(ThemeMode.DARK)

        // The mode changes only once the DataStore emits the written value.
        assertEquals(ThemeMode.DARK, withTimeout(30_000) { controller.mode.first { it == ThemeMode.DARK } })
        // The timeouts make the test fail rather than hang; the stored preferences hold the mode
        // as the string dark.
        val stored = withTimeout(30_000) { context.uiPreferences.data.first() }
        assertEquals("dark", stored[DataStoreThemeController.ThemeModeKey])
    }
}
