/*
 * Drives the input method service in Robolectric by hand. Each open builds the service, writes a
 * recording input connection and an editor info into the service's framework fields, and shows the
 * service's input view inside a Compose test activity. The recording connection collects committed
 * text and rich content in two lists that the tests assert on. eventually and waitForText poll the
 * Compose rule in real time, because loading and saving pastes leaves the main thread.
 */
package unnamed

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputContentInfo
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.ime.AnyPasteImeService
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Waits, in real time, while work hops to other threads and back, until [done] holds. */
fun ComposeContentTestRule.eventually(done: () -> Boolean) {
    // The wait is capped at ten seconds of real time; once that passes, the final assertion fails
    // instead of looping forever.
    val until = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < until) {
        // waitForIdle settles composition, and the sleep lets background threads make progress
        // between checks.
        waitForIdle()
        Thread.sleep(20)
    }
    org.junit.Assert.assertTrue(done())
}

/** Waits until the screen shows [text]. */
fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = false) =
    eventually { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

@RunWith(RobolectricTestRunner::class)
class ImeTest {
    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val services = AppCompanion.getContainer(app)
    /**
     * commitText fills this list, one string per insert in click order; rich collects
     * commitContent calls the same way.
     */
    private val committed = mutableListOf<String>()
    private val rich = mutableListOf<InputContentInfo>()

    @After fun reset() = resetAppDatabase()

    /**
     * The !! makes a null summary fail here rather than later in the test.
     */
    private fun save(entry: ClipEntry) = runBlocking { services.getRepository().savePaste(ClipItem.buildSummary("me", null, listOf(entry))!!) }

    private fun open(mimeTypes: Array<String>?) {
        // Each call builds a fresh service, so only saved settings and stored pastes carry over
        // from an earlier open.
        val ime = Robolectric.buildService(AnyPasteImeService::class.java).create().get()
        // contentMimeTypes lists the rich content the editor accepts; null means it accepts none.
        val editor = EditorInfo().apply { contentMimeTypes = mimeTypes }
        val connection = object : BaseInputConnection(View(app), true) {
            // Both overrides return the result of add, which is true, so the caller sees the
            // commit succeed.
            override fun commitText(text: CharSequence, newCursorPosition: Int) = committed.add(text.toString())
            override fun commitContent(info: InputContentInfo, flags: Int, opts: Bundle?) = rich.add(info)
        }
        // The service's getCurrentInputConnection and getCurrentInputEditorInfo read these fields,
        // so the service sees this connection and editor without a real binding.
        InputMethodServiceFields.set(ime, "mStartedInputConnection", connection)
        InputMethodServiceFields.set(ime, "mInputEditorInfo", editor)
        val view = ime.onCreateInputView()
        // Attaching the view and starting input must run on the UI thread, and onStartInputView
        // comes after the view is attached.
        rule.runOnUiThread {
            rule.activity.setContentView(view)
            ime.onStartInputView(editor, false)
        }
    }

    @Test
    fun tappingAPasteInsertsItsText() {
        save(ClipEntry.Companion.textEntry("plain words"))
        save(ClipEntry.Companion.urlEntry("https://example.org", "Example"))
        // The RTF body is the only content here; both the shown text and the inserted text are
        // expected to be its plain text, "bold words".
        save(ClipEntry(ItemType.RTF, emptyList<String>(), "r", 10, null, null, null, null, """{\rtf1{\fonttbl{\f0 Arial;}}\b bold\b0  words\par}""", 0, 0, emptyMap<String, Any>(), emptyList<String>()))
        // The color is stored as an ARGB int and is expected to be shown and inserted as
        // #FF336699.
        save(ClipEntry(ItemType.COLOR, emptyList<String>(), "c", 4, null, null, null, null, null, 0xFF336699.toInt(), 0, emptyMap<String, Any>(), emptyList<String>()))
        open(null)
        rule.waitForText("plain words")
        rule.onNodeWithText("plain words").performClick()
        // A URL with a title is shown as the title, two spaces and the address, but only the
        // address is inserted.
        rule.onNodeWithText("Example  https://example.org").performClick()
        rule.onNodeWithText("bold words").performClick()
        rule.onNodeWithText("#FF336699").performClick()
        assertEquals(listOf("plain words", "https://example.org", "bold words", "#FF336699"), committed)
    }

    @Test
    fun imagesGoInAsRichContentOrToTheClipboard() {
        val dir = File(AppDatabase.cacheDirectory(app), "img").apply { mkdirs() }
        // Three arbitrary bytes are enough, since the test checks where the image goes, not how it
        // decodes.
        File(dir, "pic.png").writeBytes(byteArrayOf(1, 2, 3))
        // The paste's relative path img/pic.png must match the file just written under the cache
        // directory.
        save(ClipEntry.Companion.fileEntry(ItemType.IMAGE, "img", 3, mapOf("pic.png" to FileMetadata(false, 3, "x", null)), listOf("img/pic.png"), emptyList()))
        open(arrayOf("image/*"))
        rule.waitForText("pic.png")
        rule.onNodeWithText("pic.png").performClick()
        assertEquals(1, rich.size)
        open(arrayOf("text/plain"))
        rule.waitForText("pic.png")
        rule.onNodeWithText("pic.png").performClick()
        // An editor that takes only text gets no rich content; instead the image goes to the
        // clipboard and the panel says so.
        rule.waitForText("Copied! Paste anywhere")
        assertEquals(1, rich.size)
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The clip carries a URI whose path ends in the paste's relative path.
        assertTrue(clip.getItemAt(0).uri.toString().endsWith("img/pic.png"))
    }

    @Test
    fun gridIsSavedAndOpeningCapturesTheClipboard() {
        open(null)
        // Clicking List stores the mode at once in the shared settings.
        rule.onNodeWithText("List").performClick()
        assertEquals(ViewMode.LIST, services.getSettings().viewMode)
        open(null)
        // After switching to list, the control offers Grid, so this open must have read the saved
        // mode back.
        rule.onNodeWithText("Grid").performClick()
        assertEquals(ViewMode.GRID, services.getSettings().viewMode)
        // This is set before opening, and starting input is expected to capture it and list it as
        // a paste.
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("t", "copied before opening"))
        open(null)
        // Grid was saved last, so the control now offers List.
        rule.waitForText("List")
        rule.waitForText("copied before opening")
    }
}

/** Sets a framework field of an input method service: the focused field's connection and editor. */
object InputMethodServiceFields {
    /**
     * Reflection is needed because these framework fields are not public.
     */
    fun set(service: Any, name: String, value: Any) =
        android.inputmethodservice.InputMethodService::class.java.getDeclaredField(name).apply { isAccessible = true }.set(service, value)
}
