/*
 * Tests the paste repository, settings store and peer key cache against Room in-memory databases,
 * so each test starts empty and the app's singleton database is never touched. The text helper
 * builds a one-entry text paste with a chosen createTime, which the tests use to set order and
 * age. The cases cover repeated content, tags, export and import with bad entries, cleanup limits,
 * settings fallbacks, and peer rows that persist.
 */
package unnamed

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.kit.WireAppInfo
import com.mivelor.anypaste.kit.WireEndpointInfo
import com.mivelor.anypaste.kit.WireHostInfo
import com.mivelor.anypaste.kit.WirePlatform
import com.mivelor.anypaste.kit.WireSyncInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()
    private val repo = PasteRepository(db)
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty.
     */
    private val settings = AppSettingsStore(ctx)

    @After fun close() = db.close()

    private fun text(s: String, time: Long = System.currentTimeMillis()) =
        ClipItem.buildSummary("me", null, listOf(ClipEntry.Companion.textEntry(s)))!!.copy(createTime = time)

    @Test
    fun savingTheSameContentTwiceKeepsOneRowAndRefreshesItsTime() = runBlocking {
        val first = repo.savePaste(text("hello", 1000L)) as IngestAccepted
        // Identical content is rejected but reports the id of the existing row.
        val second = repo.savePaste(text("hello", 2000L))
        assertTrue(second is IngestRejected && second.id == first.id)
        val all = repo.getRecentPastes(10)
        assertEquals(1, all.size)
        // The row's time ends up later than 2000, so a repeat refreshes it rather than copying
        // either given time.
        assertTrue(all[0].createTime > 2000L)
        assertEquals("hello", all[0].pasteAppearItem!!.text)
    }

    @Test
    fun tagsAreFoundByTrimmedNameAndSetOnAPaste() = runBlocking {
        val id = (repo.savePaste(text("tagged")) as IngestAccepted).id
        // Names are trimmed before lookup and creation, so "  work " and "work" resolve to one
        // tag.
        val tag = repo.getOrCreateTag("  work ")
        assertEquals("work", tag.name)
        assertEquals(tag.id, repo.getOrCreateTag("work").id)
        // true links the tag to the paste, and false removes the link.
        repo.setPasteTag(id, tag.id, true)
        assertEquals(listOf(id), repo.getPastesForTag(tag.id, 10).map { it.id })
        repo.setPasteTag(id, tag.id, false)
        assertTrue(repo.getPastesForTag(tag.id, 10).isEmpty())
    }

    @Test
    fun exportThenImportRestoresPastesAndSkipsBadEntries() = runBlocking {
        repo.savePaste(text("one", 1000L))
        // A URL paste has no text, which gives the null in the restored set.
        repo.savePaste(ClipItem.buildSummary("me", "src", listOf(ClipEntry.Companion.urlEntry("https://example.org")))!!)
        val bytes = repo.exportPastes()
        // A separate in-memory database receives the import, so nothing is shared with the source.
        val other = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()
        try {
            val target = PasteRepository(other)
            assertEquals(2, target.importPastes(bytes, "default"))
            val restored = target.getRecentPastes(10)
            assertEquals(setOf("one", null), restored.map { it.pasteAppearItem!!.text }.toSet())
            assertEquals("https://example.org", restored.first { it.type == ItemType.URL }.pasteAppearItem!!.url)
            // Of the four elements, only the last counts: an unknown type, an entry without
            // content and a bare string are skipped. Its pasteAppearItem is embedded as a JSON
            // string.
            assertEquals(1, target.importPastes("""[{"pasteType":99},{"pasteType":0},"x",
                {"pasteType":0,"pasteAppearItem":${kotlinx.serialization.json.JsonPrimitive(ClipEntry.Companion.textEntry("new").toJson())}}]""".toByteArray(), "d"))
            // A top level that is not an array is refused with IllegalArgumentException rather
            // than counted as zero.
            val refused = runCatching { target.importPastes("""{"not":"an array"}""".toByteArray(), "d") }.exceptionOrNull()
            assertTrue(refused is IllegalArgumentException)
        } finally {
            other.close()
        }
    }

    @Test
    fun cleanupDeletesByAgeThenByCountAndNothingWhenOff() = runBlocking {
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        repo.savePaste(text("old", now - 10 * day))
        // Four recent pastes one second apart, with new1 the newest, plus one paste ten days old.
        for (i in 1..4) repo.savePaste(text("new$i", now - i * 1000L))
        // With cleanup off, nothing is deleted, whatever the limits.
        assertEquals(0, repo.deleteOldPastes(CleanupSettings(false, 1, 1)))
        // With limits 5 and 2, the ten-day-old paste goes by age and the count limit keeps the two
        // newest, so 3 rows are deleted.
        assertEquals(3, repo.deleteOldPastes(CleanupSettings(true, 5, 2)))
        assertEquals(listOf("new1", "new2"), repo.getRecentPastes(10).map { it.pasteAppearItem!!.text })
    }

    @Test
    fun settingsDefaultsRoundTripsAndFallbacks() {
        assertEquals(CaptureSettings.DEFAULT_TYPES, settings.captureSettings.captureTypes)
        settings.captureSettings = CaptureSettings(setOf(ItemType.TEXT, ItemType.URL), 10L)
        assertEquals(setOf(ItemType.TEXT, ItemType.URL), settings.captureSettings.captureTypes)
        assertEquals(10L, settings.captureSettings.maxBytes)
        // An unknown stored view mode falls back to GRID.
        settings.preferences.edit().putString("viewMode", "TILES").apply()
        assertEquals(ViewMode.GRID, settings.viewMode)
        // The override is trimmed; null drops it, and the system name returns.
        settings.setDeviceNameOverride("  Desk ")
        assertEquals("Desk", settings.deviceName)
        settings.setDeviceNameOverride(null)
        assertEquals(settings.systemDeviceName, settings.deviceName)
        settings.cleanupSettings = CleanupSettings(true, 3, 40)
        assertEquals(40, settings.cleanupSettings.maxCount)
        // The id is created on first read, and every later read returns the same value.
        assertEquals(settings.orCreateInstanceId, settings.orCreateInstanceId)
    }

    @Test
    fun peerKeyAndDeviceSurviveANewCache() = runBlocking {
        val info = WireSyncInfo(WireAppInfo("peer", "1", "r", "u"),
            WireEndpointInfo("d", "Desk", WirePlatform("Linux", "x64", 64, "6"), listOf(WireHostInfo(24, "127.0.0.1", 0)), 13134))
        // Saving a key twice for one peer keeps only the second. A null state leaves the CONNECTED
        // state saved earlier.
        PeerKeyCache(db).apply {
            savePeerKey("peer", byteArrayOf(1), byteArrayOf(2))
            savePeerKey("peer", byteArrayOf(3), byteArrayOf(4))
            saveSyncDevice(info, ConnectionState.CONNECTED)
            saveSyncDevice(info, null)
        }
        // A new cache over the same database still finds the rows, so they live in the tables and
        // not only in a cache object.
        val cache = PeerKeyCache(db)
        assertArrayEquals(byteArrayOf(3), cache.getPeerKey("peer")!!.signPublicKey)
        val devices = cache.loadAllDevices()
        assertEquals(listOf("Desk"), devices.map { it.deviceName })
        assertEquals(ConnectionState.CONNECTED.code, devices[0].connectState)
        // Removing the peer deletes its key, as a fresh cache confirms.
        cache.removePeer("peer")
        assertNull(PeerKeyCache(db).getPeerKey("peer"))
    }
}
