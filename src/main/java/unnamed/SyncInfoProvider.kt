package unnamed

import android.content.Context
import android.os.Build
import android.util.Log
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.kit.WireAppInfo
import com.mivelor.anypaste.kit.WireEndpointInfo
import com.mivelor.anypaste.kit.WireHostInfo
import com.mivelor.anypaste.kit.WirePlatform
import com.mivelor.anypaste.kit.WireSyncInfo
import java.net.NetworkInterface
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/**
 * Codes stay valid for 5 × 60 × 1000 = 300,000 ms, or five minutes.
 */
private const val CODE_TTL_MS = 5 * 60 * 1000L

/**
 * Supplies this device's [WireSyncInfo] and collects the chunks that peers push to it.
 */
class SyncInfoProvider(
    context: Context,
    val keyManager: KeyManager,
    val deviceRepository: PeerKeyCache,
    val pasteRepository: PasteRepository,
    val settings: AppSettingsStore,
) {
    val appContext: Context = context.applicationContext

    /**
     * Zero means no code has been issued, so a drawn code of 0 is also treated as unset and
     * replaced on the next call.
     */
    @Volatile var pairingToken: Int = 0
        set(value) { field = value; tokenStep(value) }

    @Volatile var pairingTokenIssuedAt: Long = 0

    /** Open push sessions by id; a session is dropped once all of its chunks are written. */
    val sessions = ConcurrentHashMap<String, PushSession>()

    /** Tokens of the push sessions whose chunks have all been written. */
    val completedSessions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** Steps the sync manager installs: store a received paste, show a key exchange, after pairing, after contact. */
    var pasteReceivedStep: suspend (ClipItem) -> Unit = {}

    var pairingRequestStep: suspend (String, Int, Long) -> Unit = { _, _, _ -> }

    var pairedStep: suspend (String) -> Unit = {}

    var contactStep: suspend (String) -> Unit = {}

    /** Hears each pairing token issued, and 0 once a token is used. */
    var tokenStep: (Int) -> Unit = {}

    /**
     * Writes one chunk of an open session. Returns false if the session is unknown or the write
     * fails; once every chunk is written the session is closed and [pasteReceivedStep] stores its paste.
     */
    suspend fun writeChunk(sessionId: String, transferId: Long, chunk: Int, bytes: ByteArray): Boolean {
        val session = sessions[sessionId] ?: return false
        val error = runCatching {
            session.layout.write(chunk, bytes, session.cacheRoot)
        }.exceptionOrNull()
        if (error != null) {
            Log.w("AnyPasteSync", "chunk $chunk write failed", error)
            return false
        }
        session.written.add(chunk)
        // Completion is judged only by how many entries `written` holds reaching the layout's
        // chunk count.
        if (session.written.size >= session.layout.chunkCount) {
            // The session is removed before the callback runs, so later chunks for this id return
            // false; of two last chunks written at once, only the one that removes it fires it.
            if (sessions.remove(sessionId) == null) return true
            completedSessions += sessionId
            pasteReceivedStep(session.item)
        }
        return true
    }

    /** Returns the current push code, issuing a new random one when none is set or it has expired. */
    fun refreshCode(): Int {
        val now = System.currentTimeMillis()
        // A code issued at time t is still returned at t + 300,000 and replaced from t + 300,001
        // on.
        if (pairingToken == 0 || now - pairingTokenIssuedAt > CODE_TTL_MS) {
            // Codes range from 0 to 999,999.
            pairingToken = SecureRandom().nextInt(1_000_000)
            pairingTokenIssuedAt = now
        }
        return pairingToken
    }

    suspend fun readChunk(pasteId: Long, chunk: Int): ByteArray? {
        val item = pasteRepository.getPaste(pasteId) ?: return null
        val layout = ChunkLayout.forItem(item) ?: return null
        // A failing read gives null, the same as a missing paste or layout.
        return runCatching {
            layout.read(chunk, AppDatabase.cacheDirectory(appContext))
        }.getOrNull()
    }

    fun buildSyncInfo(): WireSyncInfo {
        val name = settings.getDeviceName()
        val instanceId = settings.getOrCreateInstanceId()
        val appInfo = WireAppInfo(
            userName = name,
            appVersion = "0.6.0",
            appRevision = "1",
            appInstanceId = instanceId,
            pairingVersion = 2,
        )

        // This reads the name and instance id from settings again rather than reusing the values
        // above.
        fun getWireEndpointInfo(): WireEndpointInfo {
            return WireEndpointInfo (
                settings.getOrCreateInstanceId(),
                settings.getDeviceName(),
                platform = WirePlatform(
                    name = "Android",
                    arch = Build.SUPPORTED_ABIS.firstOrNull() ?: "arm64",
                    bitMode = 64,
                    version =  Build.VERSION.RELEASE ?: "",
                ),
                hostInfoList = localAddresses().map { WireHostInfo(hostAddress = it) },
                port = 13134,
            )
        }

        return WireSyncInfo(
            appInfo = appInfo,
            endpointInfo = getWireEndpointInfo()
        )
    }

    companion object {
        /** Addresses of this device's network interfaces, or an empty list if they can't be read. */
        private fun localAddresses(): List<String> = runCatching {
            NetworkInterface.getNetworkInterfaces().asSequence()
                .filter { it.isUp }
                .filterNot { it.isLoopback }
                .flatMap { networkInterface ->
                    networkInterface.inetAddresses.toList().mapNotNull { it.hostAddress }
                }
                .filter { !it.contains(':') }
                .toList()
        }.getOrDefault(emptyList())
    }
}
