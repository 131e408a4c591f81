/*
 * Walks the layout editor through the whole app. It opens the editor from the journal, hides a
 * block and restores it, and moves a block and a tab down. It then clears the screen layout,
 * clears all layouts after confirming, and closes the editor. Each step waits for the text it
 * should reveal, so the next click finds its target.
 */
package fr.sytavio.lifetrack.ui.layout

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import fr.sytavio.lifetrack.R
import fr.sytavio.lifetrack.ui.LifeTrackAppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutEditorTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val app = LifeTrackAppRule(compose)

    @Test
    fun blocksAndTabsAreMovedHiddenRestoredAndReset() {
        app.logInToJournal()
        compose.onNodeWithContentDescription(app.string(R.string.layout_edit_open)).performClick()
        app.waitForText(R.string.layout_screen_section)
        // Hide the first block: it moves to the removed list, and comes back from there.
        compose.onAllNodesWithContentDescription(app.string(R.string.layout_remove))[0].performClick()
        app.waitForText(R.string.layout_restore)
        app.click(R.string.layout_restore)
        // The removed list shows its empty text once the hidden block is back.
        app.waitForText(R.string.layout_removed_empty)
        // Move the first block down, and the first tab down.
        compose.onAllNodesWithContentDescription(app.string(R.string.layout_move_down))[0].performClick()
        val tabsDown = compose.onAllNodesWithContentDescription(app.string(R.string.layout_move_down))
        // Block and tab buttons share one move-down description, so the fourth from the end is
        // taken as the first tab's button; it is scrolled into view before the click.
        tabsDown[tabsDown.fetchSemanticsNodes().size - 4].performScrollTo().performClick()
        app.click(R.string.layout_clear_screen)
        app.click(R.string.layout_clear_all)
        app.click(R.string.layout_clear_all_confirm)
        app.click(R.string.layout_edit_done)
        app.waitUntilGone(R.string.layout_screen_section)
    }
}
