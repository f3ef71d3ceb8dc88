/*
 * Tests the wire protocol between two started peers, a and b, using the real client and raw HTTP
 * requests. They cover v2 key exchange and token pairing, heartbeats, paste push and batch pull,
 * chunked file transfer, and the refusal of unpaired or non-secure callers. pair finishes a
 * pairing so that both sides hold each other's keys, which most tests need first. A refused
 * request shows up as status 400 throughout.
 */
package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.kit.WireKeyExchangeMessage
import com.mivelor.anypaste.kit.WireSyncInfo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncProtocolTest {
    private val base = ApplicationProvider.getApplicationContext<Context>()
    private val a = SyncSide(base, "a").start()
    private val b = SyncSide(base, "b").start()

    /**
     * Both peers are stopped and their stores closed after every test.
     */
    @After fun close() { a.close(); b.close() }

    /** v2 pairing of a with b through the real client and server, as the manager completes it. */
    private fun pair() = runBlocking {
        val shown = mutableListOf<Int>()
        // Records each code b shows while pairing, so the test can check that b showed exactly the
        // code the client got back.
        b.provider.pairingRequestStep = { _, code, _ -> shown += code }
        val (msg, peerId, code) = a.client.exchangeKeys(b.host)!!
        assertEquals(b.id, peerId)
        assertEquals(listOf(code), shown)
        val bSign = java.util.Base64.getDecoder().decode(msg.signPublicKey)
        // a confirms trust with b's sign key, then stores b's keys itself, as the manager does
        // when it completes a pairing.
        assertTrue(a.client.confirmTrust(b.host, b.id, bSign))
        a.provider.deviceRepository.savePeerKey(b.id, bSign, java.util.Base64.getDecoder().decode(msg.cryptPublicKey))
    }

    @Test
    fun telnetSyncInfoAndUnknownRoutes() = runBlocking {
        // The probe reports 3 and b's instance id.
        assertEquals(3 to b.id, a.client.probeTelnet(b.host, 0L))
        val info = a.client.fetchSyncInfo(b.host)!!
        assertEquals(b.id, info.appInfo.appInstanceId)
        // The advertised port is 13134, not the random port b is actually serving on here.
        assertEquals(13134, info.endpointInfo.port)
        assertEquals(404, rawRequest(b, "GET", "/sync/nowhere").first)
    }

    @Test
    fun v2PairingStoresKeysOnBothSidesAndRefusesForgeries() = runBlocking {
        pair()
        assertArrayEquals(a.provider.keyManager.signPublicKey(), b.provider.deviceRepository.getPeerKey(a.id)!!.signPublicKey)
        assertNotNull(a.provider.deviceRepository.getPeerKey(b.id))
        // Once the pairing is finished, a second confirm is refused even with b's real sign key.
        assertFalse(a.client.confirmTrust(b.host, b.id, b.provider.keyManager.signPublicKey()))
        val keys = a.provider.keyManager
        // The message claims timestamp 5 but carries a signature over 6, so b rejects the exchange
        // with 400.
        val forged = WireKeyExchangeMessage.fromRawBytes(keys.signPublicKey(), keys.cryptPublicKey(), 5L, keys.signTimestamp(6L))
        val body = WireJson.codec.encodeToString(WireKeyExchangeMessage.serializer(), forged)
        assertEquals(400, rawRequest(b, "POST", "/sync/trust/v2/exchange", body, "appInstanceId" to a.id).first)
    }

    /**
     * A /sync/trust request to b signed with a's keys and naming a.
     */
    private fun trustRequest(token: Int) = rawRequest(b, "POST", "/sync/trust", trustBody(a.provider.keyManager, token), "appInstanceId" to a.id)

    @Test
    fun tokenPairingNeedsTheShownTokenInTime() = runBlocking {
        // b issues a fresh pairing token when showToken is requested.
        assertEquals(200, rawRequest(b, "GET", "/sync/showToken").first)
        val token = b.provider.pairingToken
        assertEquals(400, trustRequest(token + 1).first)
        // Moving the issue time back six minutes makes the correct token fail; moving it forward
        // again restores it.
        b.provider.pairingTokenIssuedAt -= 6 * 60 * 1000L
        assertEquals(400, trustRequest(token).first)
        b.provider.pairingTokenIssuedAt += 6 * 60 * 1000L
        // The correct token in time pairs, and b stores a's crypt key; reusing the same token
        // afterwards is refused.
        assertEquals(200, trustRequest(token).first)
        assertArrayEquals(a.provider.keyManager.cryptPublicKey(), b.provider.deviceRepository.getPeerKey(a.id)!!.cryptPublicKey)
        assertEquals(400, trustRequest(token).first)
    }

    @Test
    fun secureHeartbeatMarksThePeerConnectedAndPlainIsRefused() = runBlocking {
        pair()
        assertTrue(a.client.sendHeartbeat(b.host, b.id))
        val device = b.provider.deviceRepository.loadAllDevices().single { it.appInstanceId == a.id }
        assertEquals(ConnectionState.CONNECTED.code, device.connectState)
        // The same heartbeat path without the secure header is refused.
        assertEquals(400, rawRequest(b, "POST", "/sync/heartbeat/syncInfo", "{}", "appInstanceId" to a.id).first)
    }

    @Test
    fun pushedTextAndChunkedFilesArriveAndBatchesPullDecrypted() = runBlocking {
        pair()
        b.provider.pasteReceivedStep = { b.repo.savePaste(it) }
        val text = ClipItem.buildSummary(a.id, null, listOf(ClipEntry.Companion.textEntry("pushed text")))!!
        assertTrue(a.client.pushPaste(b.host, b.id, text))
        assertEquals("pushed text", b.repo.getRecentPastes(10).single().pasteAppearItem!!.text)

        // A 1,500,000-byte pattern, large enough that the push has to go in several chunks.
        val data = ByteArray(1_500_000) { (it % 251).toByte() }
        val dir = File(AppDatabase.cacheDirectory(a.context), "d1").apply { mkdirs() }
        File(dir, "big.bin").writeBytes(data)
        val entry = ClipEntry.Companion.fileEntry(ItemType.FILE, "d1", data.size.toLong(),
            mapOf("big.bin" to FileMetadata(false, data.size.toLong(), digest(data), null)), listOf("d1/big.bin"), emptyList())
        // savePaste returns IngestAccepted for a new paste, and its id is needed to load the
        // stored form before pushing.
        val id = (a.repo.savePaste(ClipItem.buildSummary(a.id, null, listOf(entry))!!) as IngestAccepted).id
        assertTrue(a.client.pushPaste(b.host, b.id, a.repo.getPaste(id)!!))
        assertArrayEquals(data, File(AppDatabase.cacheDirectory(b.context), "d1/big.bin").readBytes())
        assertEquals(ItemType.FILE, b.repo.getRecentPastes(1).single().type)
        // With the token of the finished session, the complete call reports no missing chunks; an
        // unknown token or no token header gets 400.
        val complete = { token: String -> rawRequest(b, "POST", "/sync/paste/push/complete", "", "X-Session-Token" to token) }
        assertEquals(200 to """{"missingChunks":[]}""", complete(b.provider.completedSessions.single()))
        assertEquals(400, complete("no such session").first)
        assertEquals(400, rawRequest(b, "POST", "/sync/paste/push/complete").first)

        // Pulls up to 10 pastes after cursor 0: the text and then the file, whose text is null,
        // each marked remote and decrypted.
        val pulled = a.client.pullPasteBatch(b.host, b.id, 0L, 10)
        assertEquals(listOf("pushed text", null), pulled.map { it.paste.pasteAppearItem!!.text })
        assertTrue(pulled.all { it.paste.remote })
    }

    @Test
    fun onlyAPairedPeerMakingSecureRequestsIsServedOrHeard() = runBlocking {
        pair()
        b.provider.pasteReceivedStep = { b.repo.savePaste(it) }
        // c is never started or paired, so b holds no keys for it.
        val c = SyncSide(base, "c")
        val data = "on b".toByteArray()
        File(AppDatabase.cacheDirectory(b.context), "d2").mkdirs()
        File(AppDatabase.cacheDirectory(b.context), "d2/b.bin").writeBytes(data)
        val entry = ClipEntry.Companion.fileEntry(ItemType.FILE, "d2", 4, mapOf("b.bin" to FileMetadata(false, 4, digest(data), null)), listOf("d2/b.bin"), emptyList())
        val id = (b.repo.savePaste(ClipItem.buildSummary(b.id, null, listOf(entry))!!) as IngestAccepted).id
        // A text paste claiming to come from c, encoded the way /sync/paste bodies are.
        val planted = String(StreamUtil.encodeItem(ClipItem.buildSummary(c.id, null, listOf(ClipEntry.Companion.textEntry("planted")))!!))
        // A device b holds no keys for, even with the secure header, and one naming a paired peer without it.
        for (caller in listOf(arrayOf("appInstanceId" to c.id, "secure" to "1"), arrayOf("appInstanceId" to a.id))) {
            assertEquals(400, rawRequest(b, "GET", "/pull/paste", "", *caller).first)
            assertEquals(400, rawRequest(b, "GET", "/pull/pasteBatch", "", *caller).first)
            assertEquals(400, rawRequest(b, "POST", "/pull/file", """{"id":$id,"chunkIndex":0}""", *caller).first)
            assertEquals(400, rawRequest(b, "POST", "/sync/paste", planted, *caller).first)
        }
        val info = WireJson.codec.encodeToString(WireSyncInfo.serializer(), c.provider.buildSyncInfo())
        // Even c's real sync info sent as a secure heartbeat is refused.
        assertEquals(400, rawRequest(b, "POST", "/sync/heartbeat/syncInfo", info, "appInstanceId" to c.id, "secure" to "1").first)
        c.db.close()
        // b stored nothing planted and recorded no device for c, while the paired a can still pull
        // chunk 0 of b's file.
        assertEquals(listOf(ItemType.FILE), b.repo.getRecentPastes(10).map { it.type })
        assertTrue(b.provider.deviceRepository.loadAllDevices().none { it.appInstanceId == c.id })
        assertArrayEquals(data, a.client.pullFileChunk(b.host, b.id, id, 0))
    }
}
