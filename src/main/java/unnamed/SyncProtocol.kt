/*
 * Provides the cryptography and transport for peer sync. KeyManager loads or creates the device's
 * two P-256 key pairs. SignatureVerifier checks signed timestamps and derives the pairing confirm
 * code. PeerCipher combines our crypt key with a peer's to make the AES key for payloads.
 * SyncServer passes every HTTP request to SyncRouter as an HttpRequest and sends back its
 * HttpResponse. ChunkLayout and PushSession split and reassemble file pastes in fixed-size chunks,
 * and StreamUtil turns a paste into its JSON wire form and back.
 */
package unnamed

import android.content.Context
import com.mivelor.anypaste.kit.IdentityBlob
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.httpMethod
import io.ktor.server.request.path
import io.ktor.server.request.receive
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import java.io.File
import java.io.RandomAccessFile
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** This device's keys: an EC P-256 signing pair and an EC P-256 crypt pair, made once and kept in private storage. */
class KeyManager(context: Context) {
    /**
     * The identity lasts as long as this file; without it, a new key pair set is made.
     */
    private val file = File(context.applicationContext.filesDir, "identity.json")
    val signKeyPair: KeyPair
    val cryptKeyPair: KeyPair

    init {
        // Any failure to read or parse gives null, so a missing or unreadable file leads to new
        // keys that overwrite it. Bad Base64 or key bytes in a file that parses are not caught,
        // and the constructor throws.
        val stored = runCatching { WireJson.codec.decodeFromString(IdentityBlob.serializer(), file.readText()) }.getOrNull()
        if (stored != null) {
            signKeyPair = KeyPair(SignatureVerifier.decodePublicKey(stored.signPub.fromBase64()), privateKey(stored.sign))
            cryptKeyPair = KeyPair(SignatureVerifier.decodePublicKey(stored.cryptPub.fromBase64()), privateKey(stored.crypt))
        } else {
            signKeyPair = newPair()
            cryptKeyPair = newPair()
            // Written only after both pairs exist. Private keys are stored as Base64 PKCS#8 and
            // public keys as Base64 X.509, matching what privateKey and decodePublicKey read back.
            file.writeText(WireJson.codec.encodeToString(IdentityBlob.serializer(), IdentityBlob(
                signKeyPair.private.encoded.toBase64(), cryptKeyPair.private.encoded.toBase64(),
                signPublicKey().toBase64(), cryptPublicKey().toBase64())))
        }
    }

    /**
     * The X.509 encoding that decodePublicKey on the peer's side accepts.
     */
    fun signPublicKey(): ByteArray = signKeyPair.public.encoded

    fun cryptPublicKey(): ByteArray = cryptKeyPair.public.encoded

    /** Signs the decimal text of [timestamp] (UTF-8). */
    fun signTimestamp(timestamp: Long): ByteArray = Signature.getInstance("SHA256withECDSA").run {
        initSign(signKeyPair.private)
        update(timestamp.toString().toByteArray(Charsets.UTF_8))
        sign()
    }

    private fun newPair() = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()

    private fun privateKey(b64: String) = KeyFactory.getInstance("EC").generatePrivate(PKCS8EncodedKeySpec(b64.fromBase64()))
}

fun ByteArray.toBase64(): String = Base64.getEncoder().encodeToString(this)

private fun String.fromBase64(): ByteArray = Base64.getDecoder().decode(this)

object SignatureVerifier {
    // Throws on bytes that are not an X.509-encoded EC key.
    fun decodePublicKey(bytes: ByteArray): PublicKey = KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(bytes))

    /** SHA256withECDSA check of [signature] over [data]; a malformed key or signature is false. */
    fun verify(publicKey: ByteArray, data: ByteArray, signature: ByteArray): Boolean = runCatching {
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(decodePublicKey(publicKey))
            update(data)
            verify(signature)
        }
    }.getOrDefault(false)

    /** A key exchange message is signed over its timestamp's decimal text. */
    fun verifyKeyExchange(signPublicKey: ByteArray, cryptPublicKey: ByteArray, timestamp: Long, signature: ByteArray): Boolean =
        cryptPublicKey.isNotEmpty() && verify(signPublicKey, timestamp.toString().toByteArray(Charsets.UTF_8), signature)

    // The digest text of the whole encoded key, unchanged.
    fun keyFingerprint(publicKey: ByteArray): String = digest(publicKey)

    /** The six-digit confirm code both sides derive from the two crypt keys, whichever side passes which. */
    fun shortCode(first: ByteArray, second: ByteArray): Int {
        // Sorting by Base64 text makes the argument order irrelevant, so shortCode(x, y) equals
        // shortCode(y, x) and both peers show the same code.
        val (a, b) = listOf(first, second).sortedBy { it.toBase64() }
        // The first eight digest characters are read as hex into a Long, then reduced mod
        // 1,000,000. For example, "00bc614e" is 12345678, which gives 345678. The result lies in
        // 0..999999 and can have fewer than six digits.
        return digest(a + b).take(8).toLong(16).rem(1_000_000).toInt()
    }
}

/** ECDH shared secret of our crypt key and the peer's as the AES key; AES/CBC with the 16-byte IV in front. */
class PeerCipher(keys: KeyManager, peerCryptPublicKey: ByteArray) {
    /**
     * ECDH over P-256 yields a 32-byte secret, so this is an AES-256 key. Both peers get the same
     * key from their own private key and the other's public key. It is computed once per
     * PeerCipher.
     */
    private val key = SecretKeySpec(KeyAgreement.getInstance("ECDH").run {
        init(keys.cryptKeyPair.private)
        doPhase(SignatureVerifier.decodePublicKey(peerCryptPublicKey), true)
        generateSecret()
    }, "AES")

    fun encrypt(plain: ByteArray): ByteArray {
        // A fresh random IV on every call. A 20-byte input is padded to 32 bytes of ciphertext, so
        // the output is 16 + 32 = 48 bytes.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        return iv + Cipher.getInstance("AES/CBC/PKCS5Padding").run {
            init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
            doFinal(plain)
        }
    }

    /**
     * Expects the encrypt layout. Input shorter than 16 bytes throws, and a wrong key or altered
     * bytes usually fails the padding check and throws.
     */
    fun decrypt(data: ByteArray): ByteArray = Cipher.getInstance("AES/CBC/PKCS5Padding").run {
        init(Cipher.DECRYPT_MODE, key, IvParameterSpec(data.copyOfRange(0, 16)))
        doFinal(data, 16, data.size - 16)
    }
}

class HttpRequest(
    val method: String,
    val path: String,
    private val headers: Map<String, String>,
    val query: Map<String, String>,
    val body: ByteArray,
) {
    /**
     * Case-insensitive, and the first matching entry wins.
     */
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value
}

class HttpResponse(val status: Int, val headers: Map<String, String> = emptyMap(), val body: ByteArray = ByteArray(0))

/** Serves the sync protocol over HTTP (Ktor server CIO) and hands every request to [router]. */
class SyncServer(private val router: SyncRouter) {
    /**
     * Null until start and after stop; stop only reaches the server from the latest start.
     */
    private var server: EmbeddedServer<*, *>? = null

    fun start(port: Int = 13134) {
        server = embeddedServer(CIO, port = port, host = "0.0.0.0") {
            routing {
                // The tailcard route matches every path, and handle runs for every method, so all
                // routing is left to SyncRouter.
                route("{...}") {
                    handle {
                        // Only the first value of each header and query name is kept, and the
                        // whole body is read into memory.
                        val request = HttpRequest(
                            call.request.httpMethod.value, call.request.path(),
                            call.request.headers.entries().associate { it.key to it.value.first() },
                            call.request.queryParameters.entries().associate { it.key to it.value.first() },
                            call.receive<ByteArray>(),
                        )
                        val response = router.route(request)
                        // Content-Type is skipped here because Ktor rejects it through
                        // headers.append. It goes to respondBytes instead, as null when the router
                        // set none.
                        response.headers.forEach { (k, v) -> if (!k.equals("Content-Type", true)) call.response.headers.append(k, v) }
                        call.respondBytes(response.body, response.headers["Content-Type"]?.let { ContentType.parse(it) },
                            HttpStatusCode.fromValue(response.status))
                    }
                }
            }
        }.start(wait = false)
    }

    fun stop() {
        // Waits up to 100 ms for calls in progress, then at most 1000 ms in total. Does nothing
        // when no server exists.
        server?.stop(100, 1000)
        server = null
    }
}

/**
 * How a file paste's files split into chunks of at most [CHUNK_SIZE] bytes, in the order of its
 * relative paths; sizes come from the paste's file metadata, so both sides compute the same layout.
 */
class ChunkLayout private constructor(private val chunks: List<Triple<String, Long, Int>>) {
    val chunkCount: Int get() = chunks.size

    /**
     * Reads exactly the chunk's length from its offset, and throws EOFException if the file is
     * shorter than its metadata said.
     */
    fun read(index: Int, root: File): ByteArray {
        val (path, offset, length) = chunks[index]
        return RandomAccessFile(File(root, path), "r").use { f -> ByteArray(length).also { f.seek(offset); f.readFully(it) } }
    }

    /**
     * "rw" does not truncate, so chunks can be written in any order, and the file grows to cover
     * each offset written.
     */
    fun write(index: Int, bytes: ByteArray, root: File) {
        val (path, offset, length) = chunks[index]
        require(bytes.size == length) { "chunk $index has ${bytes.size} bytes, expected $length" }
        val file = File(root, path).apply { parentFile?.mkdirs() }
        RandomAccessFile(file, "rw").use { f -> f.seek(offset); f.write(bytes) }
    }

    companion object {
        const val CHUNK_SIZE = 1048576L

        /**
         * A 2,500,000-byte file gives three chunks: offset 0 and 1048576, each 1048576 bytes long,
         * then offset 2097152 with 402848 bytes. An empty file still gets one chunk of length 0,
         * so it is created on the receiving side.
         */
        fun forItem(item: ClipItem): ChunkLayout? {
            // Null for non-file types and for a paste without an entry.
            val entry = item.pasteAppearItem?.takeIf { item.type.isFile } ?: return null
            val chunks = entry.relativePathList.map { it as String }.flatMap { path ->
                val size = (entry.fileInfoTreeMap[path.substringAfterLast('/')] as? FileMetadata)?.size ?: return null
                (0 until maxOf(1L, (size + CHUNK_SIZE - 1) / CHUNK_SIZE)).map { i ->
                    Triple(path, i * CHUNK_SIZE, minOf(CHUNK_SIZE, size - i * CHUNK_SIZE).toInt())
                }
            }
            return ChunkLayout(chunks)
        }
    }
}

/** A file paste being pushed to us chunk by chunk. */
class PushSession(val senderId: String, val item: ClipItem, val layout: ChunkLayout, val cacheRoot: File) {
    /**
     * Indices of chunks stored so far, in a thread-safe set.
     */
    val written: MutableSet<Int> = ConcurrentHashMap.newKeySet()
}

data class PendingExchange(
    val appInstanceId: String,
    val signPublicKey: ByteArray,
    val cryptPublicKey: ByteArray,
    val timestamp: Long,
    val confirmCode: Int,
)

/** A paste on the wire, with the sender's row id ([fileId]) to pull its file chunks by. */
class PasteEnvelope(val paste: ClipItem, val fileId: Long)

/** The wire form of a paste: one JSON object. */
object StreamUtil {
    /**
     * id is the sender's own row id, which decodeEnvelope hands on as fileId. pasteAppearItem and
     * source are left out when null.
     */
    fun encodeItem(item: ClipItem): ByteArray = WireJson.codec.encodeToString(JsonObject.serializer(), buildJsonObject {
        put("id", item.id)
        put("appInstanceId", item.appInstanceId)
        put("favorite", item.favorite)
        item.pasteAppearItem?.let { put("pasteAppearItem", it.toJson()) }
        put("pasteCollection", PasteRepository.encodeCollection(item.pasteCollection))
        put("pasteType", item.type.code)
        item.source?.let { put("source", it) }
        put("size", item.size)
        put("hash", item.hash)
        put("createTime", item.createTime)
    }).toByteArray(Charsets.UTF_8)

    /** Reads a paste sent by [senderId]; it is stored as a remote paste. */
    fun decodeEnvelope(senderId: String, bytes: ByteArray): PasteEnvelope {
        // The sender id fills in a missing appInstanceId. favorite compares the element's JSON
        // text, so only a bare true counts. An unknown type or a missing hash throws, and a
        // missing createTime becomes the receive time.
        val o = WireJson.codec.parseToJsonElement(bytes.toString(Charsets.UTF_8)).jsonObject
        val paste = ClipItem(
            appInstanceId = o["appInstanceId"].stringOrNull() ?: senderId,
            favorite = o["favorite"].toString() == "true",
            pasteAppearItem = o["pasteAppearItem"].stringOrNull()?.let { ClipEntry.Companion.parse(it) },
            pasteCollection = o["pasteCollection"].stringOrNull()?.let { PasteRepository.parseCollection(it) } ?: emptyList(),
            type = o.intOrNull("pasteType")?.let { ItemType.fromCode(it) } ?: error("unknown paste type"),
            source = o["source"].stringOrNull(),
            size = o.longOrNull("size") ?: 0L,
            hash = o["hash"].stringOrNull() ?: error("paste without hash"),
            createTime = o.longOrNull("createTime") ?: System.currentTimeMillis(),
            remote = true,
        )
        // -1 when the sender sent no id.
        return PasteEnvelope(paste, o.longOrNull("id") ?: -1L)
    }
}
