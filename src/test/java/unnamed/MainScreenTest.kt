/*
 * Drives the main activity's Compose screen against the app's real container: listing and
 * filtering pastes, the detail panel's actions, pairing with a second sync side, settings, and
 * history export and import. Pastes are saved straight into the repository. The screen is then
 * made to reload them by moving the activity down to STARTED and back to RESUMED. The click helper
 * scrolls the one scrollable node to its target before clicking. After each test, the activity,
 * the sync manager singleton, the view model factory and the database are all reset.
 */
package unnamed

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.test.core.app.ApplicationProvider
import com.mivelor.anypaste.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val services = AppCompanion.getContainer(app)
    private val repo = services.getRepository()

    @After fun reset() {
        // Closing the scenario first destroys the activity before the database under it is closed.
        rule.activityRule.scenario.close()
        // Clearing the singleton lets the next test's getInstance build a manager on that test's
        // application.
        SyncManager.instance = null
        // The view model factory is kept per JVM with the first test's application.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        resetAppDatabase()
    }

    private fun save(text: String, time: Long) = runBlocking {
        // copy fixes createTime, so these values, not the clock, decide the list order.
        repo.savePaste(ClipItem.buildSummary("me", null, listOf(ClipEntry.Companion.textEntry(text)))!!.copy(createTime = time))
    }

    /** The screen comes back: onResume runs the view model's task again. */
    private fun resume() = rule.activityRule.scenario.run {
        // Dropping to STARTED and rising again makes onResume run even though the activity was
        // already resumed.
        moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
    }

    /**
     * onNode fails if more than one node can scroll, so the screen is assumed to have exactly one.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    private fun click(text: String) {
        scrollTo(text)
        rule.onNodeWithText(text).performClick()
    }

    @Test
    fun listsPastesNewestFirstAndFilters() {
        save("older words", 1000L)
        save("newer words", 2000L)
        resume()
        rule.waitForText("newer words")
        // Takes the first text of each matching node in screen order, which must be newest first
        // by createTime: 2000 before 1000.
        val texts = rule.onAllNodesWithText("words", substring = true).fetchSemanticsNodes().map { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text }
        assertEquals(listOf("newer words", "older words"), texts)
        // The Link filter hides the text pastes and is saved in settings as URL.
        rule.onNodeWithText("Link").performClick()
        rule.eventually { rule.onAllNodesWithText("newer words").fetchSemanticsNodes().isEmpty() }
        assertEquals(ItemType.URL, services.getSettings().filterType)
    }

    @Test
    fun detailPanelActions() {
        // Saving new content returns IngestAccepted with the row id that the checks below use.
        val id = (save("detail words", 1000L) as IngestAccepted).id
        // The tag exists before the panel opens, so it shows as the chip #work.
        val work = runBlocking { repo.getOrCreateTag("work") }
        resume()
        rule.waitForText("detail words")
        rule.onNodeWithText("detail words").performClick()
        rule.waitForText("☆ Favorite")
        rule.onNodeWithText("☆ Favorite").performClick()
        rule.waitForText("★ Favorited")
        assertTrue(runBlocking { repo.getPaste(id)!!.favorite })
        click("Copy")
        assertEquals("detail words", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        click("Share")
        // Robolectric records the started chooser instead of showing it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        click("#work")
        rule.eventually { runBlocking { repo.getTagsForPaste(id) }.map { it.name } == listOf("work") }
        // A second click on the chip takes the tag off the paste again.
        click("#work")
        rule.eventually { runBlocking { repo.getTagsForPaste(id) }.isEmpty() }
        click("Add")
        // Add with an empty field must not create a tag. The sleep gives any such save time to
        // land before the list shows only work.
        Thread.sleep(300)
        rule.waitForIdle()
        assertEquals(listOf(work.id), runBlocking { repo.getAllTags() }.map { it.id })
        // The first editable node is taken to be the tag name field.
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput("home")
        click("Add")
        // Adding home leaves only home on the paste, because work was removed earlier.
        rule.eventually { runBlocking { repo.getTagsForPaste(id) }.map { it.name } == listOf("home") }
        click("Delete")
        rule.eventually { rule.onAllNodesWithText("detail words").fetchSemanticsNodes().isEmpty() }
        assertTrue(runBlocking { repo.getRecentPastes(10) }.isEmpty())
    }

    @Test
    fun pairingFromTheScreen() {
        // This is a second sync side with its own id and keys. It is closed in finally so it does
        // not outlive the test.
        val peer = SyncSide(app, "peer").start()
        val sync = SyncManager.getInstance(app)
        fun route(method: String, path: String, body: String = "") =
            runBlocking { sync.router.route(HttpRequest(method, path, mapOf("appInstanceId" to peer.id), emptyMap(), body.toByteArray())) }.status
        try {
            scrollTo("address:port")
            // showToken makes the screen display a pairing token.
            route("GET", "/sync/showToken")
            rule.waitForText("Pairing token: ", substring = true)
            // Trust with the token currently shown is expected to return 200, after which the
            // token disappears from the screen.
            assertEquals(200, route("POST", "/sync/trust", trustBody(peer.provider.keyManager, sync.pairingToken.value)))
            rule.eventually { rule.onAllNodesWithText("Pairing token", substring = true).fetchSemanticsNodes().isEmpty() }
            scrollTo("address:port")
            // Pairing outward starts from the peer's host typed into the address field. It shows a
            // confirm code, and confirming ends in a connected state with the key held.
            rule.onNode(hasSetTextAction() and hasText("address:port")).performTextInput(peer.host)
            click("Pair")
            rule.waitForText("confirm code", substring = true)
            click("Confirm")
            rule.waitForText("CONNECTED · key held", substring = true)
        } finally {
            peer.close()
        }
    }

    @Test
    fun settingsAreSavedAndHistoryExportsAndImports() {
        save("kept words", 1000L)
        resume()
        rule.waitForText("kept words")
        scrollTo("Device name")
        rule.onNode(hasSetTextAction() and hasText("Device name")).performTextInput("Desk A")
        click("Save name")
        assertEquals("Desk A", services.getSettings().deviceName)
        // The export target is a plain file URI, returned as the picker's result.
        val file = java.io.File(app.cacheDir, "export.json")
        val activity = shadowOf(rule.activity)
        click("Export")
        // The shadow hands back the recorded picker intent, and receiveResult delivers RESULT_OK
        // with the file URI to the activity.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        rule.eventually { file.length() > 0 }
        // The count limit is 0, so cleanup removes "kept words" before the import brings it back.
        runBlocking { repo.deleteOldPastes(CleanupSettings(true, 1, 0)) }
        click("Import")
        activity.receiveResult(activity.nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        rule.eventually { runBlocking { repo.getRecentPastes(10) }.map { it.pasteAppearItem!!.text } == listOf("kept words") }
    }
}
