/*
 * Robolectric tests that drive the app's singleton sync manager against a second in-process peer,
 * b, which serves on a loopback port with its own in-memory store and instance id. Most tests
 * first pair with b through pairWithB, then check device states, stored peer keys, per-peer
 * pending queues and pulled pastes on both sides. b saves every paste it receives into b.repo, so
 * what the manager pushes can be read back there. After each test, close stops b, clears the
 * singleton and resets the app database, so the next test gets a fresh manager and empty stores.
 */
package unnamed

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import com.mivelor.anypaste.kit.WireAppInfo
import com.mivelor.anypaste.kit.WireEndpointInfo
import com.mivelor.anypaste.kit.WireHostInfo
import com.mivelor.anypaste.kit.WirePlatform
import com.mivelor.anypaste.kit.WireSyncInfo
import com.mivelor.anypaste.sync.SyncService
import com.mivelor.anypaste.data.AppDatabase
import java.io.File
import java.net.ServerSocket
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class SyncManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit builds a new test instance for each test, and close sets SyncManager.instance to null,
     * so this call runs once per test, after the previous test's reset.
     */
    private val manager = SyncManager.getInstance(app)
    private val services = AppCompanion.getContainer(app)
    /**
     * b is already serving when the test body runs, and its received-paste step stores incoming
     * pastes, which lets tests read pushes back through b.repo.getRecentPastes.
     */
    private val b = SyncSide(app, "b").start().apply { provider.pasteReceivedStep = { repo.savePaste(it) } }

    /**
     * b's server and database are closed before the singleton is cleared and the app database
     * reset, so nothing of b's or the manager's carries into the next test.
     */
    @After fun close() {
        b.close()
        SyncManager.instance = null
        resetAppDatabase()
    }

    /**
     * Reads the stored connectState code of the one device with this instance id; single throws if
     * no device or more than one matches.
     */
    private fun state(id: String) = runBlocking { manager.deviceRepository.loadAllDevices().single { it.appInstanceId == id }.connectState }

    /**
     * Pairs this device with b: syncWithPeer opens a pairing session, which must name b's instance
     * id, and confirmPairing must report success.
     */
    private fun pairWithB() = runBlocking {
        manager.syncWithPeer(b.host)
        val session = manager.pairingSession.value!!
        assertEquals(b.id, session.appInstanceId)
        assertTrue(manager.confirmPairing())
    }

    @Test
    fun pairingConfirmedKeepsKeysOnBothSidesAndCancelKeepsNone() = runBlocking {
        // d is never started; it only acts as a client toward b, and its database is closed by
        // hand further down because close does not know about it.
        val d = SyncSide(app, "d")
        manager.syncWithPeer(b.host)
        // d runs its own key exchange with b while the manager's exchange is still open; dMsg
        // carries b's public keys as d received them.
        val (dMsg) = d.client.exchangeKeys(b.host)!!
        val session = manager.pairingSession.value!!
        manager.cancelPairing()
        // The cancel ends this device's exchange on b alone; d's pairing with b still confirms.
        assertFalse(manager.client.confirmTrust(b.host, b.id, session.remoteSignPublicKey!!))
        assertTrue(d.client.confirmTrust(b.host, b.id, Base64.getDecoder().decode(dMsg.signPublicKey)))
        d.db.close()
        // After the cancel this side keeps no key for b, and b stays listed as UNVERIFIED.
        assertNull(manager.deviceRepository.getPeerKey(b.id))
        assertEquals(ConnectionState.UNVERIFIED.code, state(b.id))
        pairWithB()
        // This app's own instance id, under which b stores the key it gets from the manager.
        val mine = services.getSettings().orCreateInstanceId
        assertNotNull(manager.deviceRepository.getPeerKey(b.id))
        assertNotNull(b.provider.deviceRepository.getPeerKey(mine))
        assertEquals(ConnectionState.CONNECTED, manager.devicesChanged.value.single().connectState)
        // Removing the device also drops its stored key.
        manager.removeDevice(b.id)
        assertNull(manager.deviceRepository.getPeerKey(b.id))
    }

    @Test
    fun theAskedSideNamesThePeerUntilItConfirms() = runBlocking {
        // Finds a free loopback port by binding port 0 and releasing it, so the manager's server
        // can bind it next.
        val port = ServerSocket(0).use { it.localPort }
        manager.server.start(port)
        b.settings.setDeviceNameOverride("Desk B")
        // Here b starts the exchange, so the manager is the asked side, and its pairing session
        // carries b's name override.
        val (msg, myId) = b.client.exchangeKeys("127.0.0.1:$port")!!
        assertEquals("Desk B", manager.pairingSession.value!!.deviceName)
        assertTrue(b.client.confirmTrust("127.0.0.1:$port", myId, Base64.getDecoder().decode(msg.signPublicKey)))
        manager.server.stop()
        // By the time the server is stopped the pairing session is cleared, and b is recorded
        // CONNECTED with a key.
        assertNull(manager.pairingSession.value)
        assertEquals(ConnectionState.CONNECTED to true, manager.devicesChanged.value.single().run { connectState to hasKey })
    }

    @Test
    fun networkChangesPullOnlyWhileSyncIsOn() = runBlocking {
        pairWithB()
        b.repo.savePaste(ClipItem.buildSummary(b.id, null, listOf(ClipEntry.Companion.textEntry("from b")))!!)
        // Exactly one ConnectionCallback must be registered with the shadowed ConnectivityManager;
        // the test calls it directly to simulate a network appearing.
        val callback = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.filterIsInstance<ConnectionCallback>().single()
        // With syncEnabled off, a network change must not trigger a pull, so after a 500 ms wait
        // the local store is still empty.
        services.getSettings().preferences.edit().putBoolean("syncEnabled", false).apply()
        callback.onAvailable(ShadowNetwork.newInstance(1))
        Thread.sleep(500)
        assertTrue(services.getRepository().getRecentPastes(10).isEmpty())
        services.getSettings().preferences.edit().putBoolean("syncEnabled", true).apply()
        callback.onAvailable(ShadowNetwork.newInstance(1))
        // Polls every 20 ms for up to 5 s until the pull from b lands, then expects exactly b's
        // one paste.
        val until = System.currentTimeMillis() + 5000
        while (services.getRepository().getRecentPastes(10).isEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals(1, services.getRepository().getRecentPastes(10).size)
    }

    @Test
    fun aFailedSendKeepsThatPasteAndTheUnsentOnesQueuedInOrder() = runBlocking {
        pairWithB()
        fun text(t: String) = ClipItem.buildSummary("me", null, listOf(ClipEntry.Companion.textEntry(t)))!!
        // A file entry whose path gone/x.bin was never written, so sending it to b fails.
        val missing = ClipEntry.Companion.fileEntry(ItemType.FILE, "gone", 3, mapOf("x.bin" to FileMetadata(false, 3, "x", null)), listOf("gone/x.bin"), emptyList())
        val queue = listOf(text("one"), ClipItem.buildSummary("me", null, listOf(missing))!!, text("three"))
        // Recording each paste as an event queues it for b in this order: one, the missing file,
        // three.
        queue.forEach { manager.deviceRepository.recordEvent(b.id, it) }
        manager.sendPendingPastes(b.host, b.id)
        // Only the paste before the failing one reaches b; the failed paste and the unsent third
        // stay queued in their original order.
        assertEquals(listOf("one"), b.repo.getRecentPastes(10).map { it.pasteAppearItem!!.text })
        assertEquals(queue.drop(1), manager.deviceRepository.pendingPastes[b.id])
    }

    @Test
    fun aFileWhoseBytesCantBePulledHoldsTheCursorUntilTheyCan() = runBlocking {
        pairWithB()
        val data = "file bytes".toByteArray()
        // The entry's digest matches data, but the bytes are not in b's cache yet, so pulling this
        // file fails at first.
        val entry = ClipEntry.Companion.fileEntry(ItemType.FILE, "d2", 10, mapOf("f.bin" to FileMetadata(false, 10, digest(data), null)), listOf("d2/f.bin"), emptyList())
        val file = ClipItem.buildSummary(b.id, null, listOf(entry))!!
        b.repo.savePaste(file)
        // The text gets a createTime one later than the file, so it comes after the file in the
        // pull order.
        b.repo.savePaste(ClipItem.buildSummary(b.id, null, listOf(ClipEntry.Companion.textEntry("after")))!!.copy(createTime = file.createTime + 1))
        manager.pullNewPastes(b.host, b.id)
        // The failed file holds the cursor, so the first pull stores neither the file nor the
        // later text.
        assertTrue(services.getRepository().getRecentPastes(10).isEmpty())
        File(AppDatabase.cacheDirectory(b.context), "d2/f.bin").apply { parentFile!!.mkdirs() }.writeBytes(data)
        manager.pullNewPastes(b.host, b.id)
        // Once the bytes exist on b, the next pull stores both; the recent list puts the later
        // text first, and the file's bytes land under the same relative path in this cache.
        assertEquals(listOf(ItemType.TEXT, ItemType.FILE), services.getRepository().getRecentPastes(10).map { it.type })
        assertArrayEquals(data, File(AppDatabase.cacheDirectory(app), "d2/f.bin").readBytes())
    }

    @Test
    fun monitorSetsEachDeviceStateAndPullsPastTheCursor() = runBlocking {
        val deadPort = ServerSocket(0).use { it.localPort }
        // A fake device saved as CONNECTED whose port was freed just above, so nothing answers it.
        val gone = WireSyncInfo(WireAppInfo("gone", "1", "r", "u"),
            WireEndpointInfo("g", "Gone", WirePlatform("Linux", "x64", 64, "6"), listOf(WireHostInfo(24, "127.0.0.1", 0)), deadPort))
        manager.deviceRepository.saveSyncDevice(gone, ConnectionState.CONNECTED)
        // Starting and then cancelling a pairing leaves b known but UNVERIFIED; the session
        // address tells the monitor where to reach b.
        manager.syncWithPeer(b.host)
        manager.cancelPairing()
        manager.deviceRepository.sessionAddresses[b.id] = b.host
        // The unreachable device is marked DISCONNECTED, while b, being unpaired, keeps
        // UNVERIFIED.
        manager.monitorConnections()
        assertEquals(ConnectionState.DISCONNECTED.code, state("gone"))
        assertEquals(ConnectionState.UNVERIFIED.code, state(b.id))

        b.repo.savePaste(ClipItem.buildSummary(b.id, null, listOf(ClipEntry.Companion.textEntry("from b")))!!)
        pairWithB()
        // After pairing, the monitor marks b CONNECTED and pulls the paste saved on b earlier,
        // stored locally with the remote flag.
        manager.monitorConnections()
        assertEquals(ConnectionState.CONNECTED.code, state(b.id))
        val pulled = services.getRepository().getRecentPastes(10).single()
        assertEquals("from b", pulled.pasteAppearItem!!.text)
        assertTrue(pulled.remote)
        // After local pastes are deleted, another monitor pass does not pull the same paste again,
        // because the cursor is already past it.
        services.getRepository().deleteOldPastes(CleanupSettings(true, 1, 0))
        manager.monitorConnections()
        assertTrue(services.getRepository().getRecentPastes(10).isEmpty())
    }

    @Test
    fun pastesMadeHereReachThePairedPeerAndReceivedOnesStay() = runBlocking {
        pairWithB()
        // Copying text to the system clipboard and capturing it should queue the new paste for b;
        // the loop waits up to 5 s for that.
        app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("t", "made here"))
        assertNotNull(services.getClipboardCapture().captureFromClipboard())
        val until = System.currentTimeMillis() + 5000
        while (manager.deviceRepository.pendingPastes[b.id].isNullOrEmpty() && System.currentTimeMillis() < until) Thread.sleep(20)
        // A paste flagged remote is launched, and after a 300 ms wait b's queue still holds only
        // the one paste made here.
        manager.launchPaste(ClipItem.buildSummary(b.id, null, listOf(ClipEntry.Companion.textEntry("from b")))!!.copy(remote = true))
        Thread.sleep(300)
        assertEquals(1, manager.deviceRepository.pendingPastes[b.id]!!.size)
        // The monitor pass delivers the queue, so b ends up with only "made here".
        manager.monitorConnections()
        assertEquals(listOf("made here"), b.repo.getRecentPastes(10).map { it.pasteAppearItem!!.text })
    }

    @Test
    fun syncServiceServesTelnetUntilDestroyed() {
        // Creating the service must start a listener on port 13134.
        val service = Robolectric.buildService(SyncService::class.java).create()
        val local = SyncSide(app, "probe")
        try {
            // probeTelnet answers with a first value of 3 while the service runs, and null once
            // the service is destroyed and the port is closed.
            assertEquals(3, runBlocking { local.client.probeTelnet("127.0.0.1:13134", 0L) }!!.first)
            service.destroy()
            assertNull(runBlocking { local.client.probeTelnet("127.0.0.1:13134", 0L) })
        } finally {
            local.close()
        }
    }
}
