/*
 * Test helpers that run several independent sync peers inside one Robolectric process. PeerContext
 * gives each peer its own files directory and name-prefixed shared preferences, so settings and
 * instance ids differ. SyncSide builds the app's real store, settings, repository, key handling,
 * server and client on top of that context, with a free loopback port. Call start before other
 * peers connect and close when done. rawRequest and trustBody let tests send hand-made HTTP
 * requests that the real client would never send.
 */
package unnamed

import android.content.Context
import android.content.ContextWrapper
import androidx.room.Room
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.kit.WirePairingRequest
import com.mivelor.anypaste.kit.WireTrustRequest
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking

/** A device of its own on this machine: its own files, settings (instance id), keys and store. */
class PeerContext(base: Context, private val name: String) : ContextWrapper(base) {
    /**
     * Each peer's files live in a subdirectory of the base files directory named after the peer.
     */
    private val dir = File(base.filesDir, name).apply { mkdirs() }
    /**
     * Returning this keeps code that asks for the application context on the peer's own directory
     * and preferences.
     */
    override fun getApplicationContext(): Context = this
    override fun getFilesDir(): File = dir
    /**
     * Prefixing the file name with the peer's name keeps one peer's settings, including its
     * instance id, apart from another's.
     */
    override fun getSharedPreferences(file: String, mode: Int) = baseContext.getSharedPreferences("$name-$file", mode)
}

/** One side of a sync: this program's own sync code with its own identity, serving on 127.0.0.1. */
class SyncSide(base: Context, name: String) {
    val context = PeerContext(base, name)
    val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    val settings = AppSettingsStore(context)
    val repo = PasteRepository(db)
    val provider = SyncInfoProvider(context, KeyManager(context), PeerKeyCache(db), repo, settings)
    internal val server = SyncServer(SyncRouter(provider))
    val client = SyncClient(provider)
    /**
     * The port is only reserved by name here; the server binds it in start.
     */
    val port = ServerSocket(0).use { it.localPort }
    val host = "127.0.0.1:$port"
    /**
     * Read through the settings on each access rather than kept in a field.
     */
    val id: String get() = settings.orCreateInstanceId

    fun start() = apply { server.start(port) }

    /**
     * Stops the server before closing the database it serves from.
     */
    fun close() {
        server.stop()
        db.close()
    }
}

/** A raw request to [side]'s server: status and body. */
fun rawRequest(side: SyncSide, method: String, path: String, body: String = "", vararg headers: Pair<String, String>): Pair<Int, String> =
    runBlocking {
        // A fresh CIO client for each request, closed by use once the response body has been read.
        HttpClient(CIO).use { http ->
            val r = http.request("http://${side.host}$path") {
                this.method = HttpMethod.parse(method)
                headers.forEach { (k, v) -> header(k, v) }
                // An empty body is not sent at all.
                if (body.isNotEmpty()) setBody(body)
            }
            r.status.value to r.bodyAsText()
        }
    }

/** A `/sync/trust` body for [token], signed with [keys] as the sending device does. */
fun trustBody(keys: KeyManager, token: Int): String {
    val ts = System.currentTimeMillis()
    // The signed text is the sign-key fingerprint, the crypt-key fingerprint, the token and the
    // timestamp joined as one string.
    val signed = SignatureVerifier.keyFingerprint(keys.signPublicKey()) + SignatureVerifier.keyFingerprint(keys.cryptPublicKey()) + token + ts
    // SHA256withECDSA signature made with the private key of the sign key pair.
    val sig = java.security.Signature.getInstance("SHA256withECDSA").run {
        initSign(keys.signKeyPair.private); update(signed.toByteArray()); sign()
    }
    val request = WireTrustRequest(WirePairingRequest(keys.signPublicKey().toBase64(), keys.cryptPublicKey().toBase64(), token, ts), sig.toBase64())
    return WireJson.codec.encodeToString(WireTrustRequest.serializer(), request)
}
