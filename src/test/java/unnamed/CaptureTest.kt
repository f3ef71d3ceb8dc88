/*
 * Runs clipboard capture end to end in Robolectric against the app's own service container: the
 * quick-settings tile, the share activity, and the capture rules for types, size and repeats. Each
 * test reads the stored pastes back through the repository. Capture work hops to an IO dispatcher
 * and back, so the tests drive the main looper until the expected count appears. After each test,
 * resetAppDatabase closes and forgets the singleton database and clears the saved settings and
 * FileProvider's cached roots, so the next test starts with empty state.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.service.quicksettings.Tile
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.mivelor.anypaste.AnyPasteApp
import com.mivelor.anypaste.QuickCaptureTileService
import com.mivelor.anypaste.ShareActivity
import com.mivelor.anypaste.data.AppDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    /**
     * theGraphIsBuiltOnceForTheApp checks that every lookup on this application returns this same
     * container, so its repository and settings are shared.
     */
    private val services = AppCompanion.getContainer(ctx)
    private val repo = services.getRepository()
    private val capture = services.getClipboardCapture()
    private val clipboard = ctx.getSystemService(ClipboardManager::class.java)!!

    @After fun resetDatabase() = resetAppDatabase()

    private fun pastes() = runBlocking { repo.getRecentPastes(100) }

    /** Runs the main looper until [done] holds (work hops to the IO dispatcher and back). */
    private fun waitFor(done: () -> Boolean) {
        // The wait is capped at ten seconds of real time; after that the final assertTrue fails
        // the test instead of letting it hang.
        val until = System.currentTimeMillis() + 10_000
        // Idling the main looper runs the callbacks posted back from other threads, and the short
        // sleep gives dispatcher work time to finish before the next check.
        while (!done() && System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(done())
    }

    @Test
    fun theGraphIsBuiltOnceForTheApp() {
        assertTrue(ctx is AnyPasteApp)
        assertSame(services, AppCompanion.getContainer(ctx))
        assertSame(services.getSettings(), AppCompanion.getContainer(ctx).getSettings())
    }

    @Test
    fun tileCapturesTheClipboardOnceAndShowsActive() {
        val tile = Robolectric.buildService(QuickCaptureTileService::class.java).create().get()
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "from the tile"))
        // The first click stores the clipboard text; waitFor covers the hop off the main thread
        // and back.
        tile.onClick()
        waitFor { pastes().size == 1 }
        // A second click with an unchanged clipboard must not add a row. The sleep and idle give
        // any stray save time to land before the count is checked.
        tile.onClick()
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, pastes().size)
        // onStartListening refreshes the tile, which should then report active and carry the app's
        // label.
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        assertEquals("AnyPaste", tile.qsTile.label)
    }

    private fun share(intent: Intent) {
        // The helper sets the target class itself, so callers only build the action and extras.
        intent.setClass(ctx, ShareActivity::class.java)
        val before = pastes().size
        val activity = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        // Finishing is taken as the end of the share's work; the helper then expects exactly one
        // new paste.
        waitFor { activity.isFinishing }
        assertEquals(before + 1, pastes().size)
    }

    private fun sharedFile(name: String): Uri {
        // getUriForFile throws if the file lies under no root of that authority, so this folder
        // must sit inside one.
        val file = File(AppDatabase.cacheDirectory(ctx), "outside/$name").apply { parentFile!!.mkdirs(); writeText("data of $name") }
        return FileProvider.getUriForFile(ctx, "com.mivelor.anypaste.files", file)
    }

    @Test
    fun sharingTextAnImageAndFilesStoresOnePasteEach() {
        share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "shared words").putExtra(Intent.EXTRA_SUBJECT, "Title"))
        // The subject and the text are joined with a newline into a single text paste.
        assertEquals("Title\nshared words", pastes()[0].pasteAppearItem!!.text)
        share(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, sharedFile("pic.png")))
        assertEquals(ItemType.IMAGE, pastes()[0].type)
        share(Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(sharedFile("a.txt"), sharedFile("b.txt"))))
        val files = pastes()[0]
        assertEquals(ItemType.FILE, files.type)
        // Two streams in one intent make a single FILE paste with count 2, not two separate
        // pastes.
        assertEquals(2L, files.pasteAppearItem!!.count)
        for (path in files.pasteAppearItem!!.relativePathList) {
            // Each stored path is relative to the cache directory and points at a copy that holds
            // the original content.
            assertTrue(File(AppDatabase.cacheDirectory(ctx), path as String).readText().startsWith("data of"))
        }
        // Names made for files without an extension, many in one millisecond, stay apart.
        val plain = (1..20).map { "f$it" }
        share(Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(plain.map(::sharedFile))))
        // The contents are compared as sets, so if two copies overwrote each other, fewer distinct
        // texts would remain and the check would fail.
        assertEquals(plain.map { "data of $it" }.toSet(), pastes()[0].pasteAppearItem!!.relativePathList.map { File(AppDatabase.cacheDirectory(ctx), it as String).readText() }.toSet())
        // A SEND intent with neither text nor stream still finishes, but stores nothing, so the
        // total stays at the four earlier shares.
        val nothing = Robolectric.buildActivity(ShareActivity::class.java, Intent(ctx, ShareActivity::class.java).setAction(Intent.ACTION_SEND)).setup().get()
        waitFor { nothing.isFinishing }
        assertEquals(4, pastes().size)
    }

    @Test
    fun clipboardCaptureRules() = runBlocking {
        // A lone link with spaces around it is expected to be captured as a URL.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", " https://example.org/x "))
        assertEquals(ItemType.URL, capture.captureFromClipboard()!!.type)
        // The clipboard has not changed, so a second capture returns null rather than a duplicate.
        assertNull(capture.captureFromClipboard())
        // Text that only contains a link is expected to stay TEXT.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "see https://example.org"))
        val text = capture.captureFromClipboard()!!
        assertEquals(ItemType.TEXT, text.type)
        clipboard.setPrimaryClip(ClipData.newHtmlText("t", "bold words", "<b>bold</b> words"))
        assertEquals(ItemType.HTML, capture.captureFromClipboard()!!.type)
        // With only URL enabled, plain text is refused. The second argument is the byte limit, as
        // StoreTest reads it back as maxBytes.
        services.getSettings().captureSettings = CaptureSettings(setOf(ItemType.URL), 1000)
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "switched off"))
        assertNull(capture.captureFromClipboard())
        // The default types come back with a four-byte limit, so the eight-byte "too long" is
        // refused.
        services.getSettings().captureSettings = CaptureSettings(CaptureSettings.DEFAULT_TYPES, 4)
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "too long"))
        assertNull(capture.captureFromClipboard())
        // Only the URL, TEXT and HTML captures were stored.
        assertEquals(3, pastes().size)
        // Writing a stored paste back to the clipboard must not come back as a new capture, as the
        // final null shows.
        assertTrue(capture.writeToClipboard(text))
        assertEquals("see https://example.org", clipboard.primaryClip!!.getItemAt(0).text)
        assertNull(capture.captureFromClipboard())
    }
}

/**
 * Closes the app's database and forgets it, so the next test opens its own; FileProvider's roots and
 * the settings, cached per JVM, are forgotten too, since every test has its own files folder.
 */
fun resetAppDatabase() {
    // commit writes synchronously, so the next test's settings store starts from defaults.
    AppSettingsStore(ApplicationProvider.getApplicationContext()).preferences.edit().clear().commit()
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    // Reflection reaches the singleton field. Closing first releases the open database, and
    // setting null makes the next lookup build a new instance.
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}
