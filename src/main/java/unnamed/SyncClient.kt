package unnamed

import android.util.Log
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.kit.WireKeyExchangeMessage
import com.mivelor.anypaste.kit.WirePushPrepareResponse
import com.mivelor.anypaste.kit.WireSyncInfo
import com.mivelor.anypaste.kit.WireTrustConfirmMessage
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonArray
import java.util.Base64

/**
 * Outbound HTTP calls to a peer.
 */
class SyncClient(
    private val syncInfoProvider: SyncInfoProvider,
) {
    /**
     * One client is shared by every call here. A peer that doesn't connect within 2 s or stalls
     * for 3 s between socket reads surfaces as null or false.
     */
    private val httpClient = HttpClient(CIO) {
        install(HttpTimeout) {
            connectTimeoutMillis = 2_000
            socketTimeoutMillis = 3_000
        }
    }

    /** Build and send a signed KeyExchangeMessage to `host` ("addr:port").
     *  Returns the peer's verified message, its appInstanceId and the
     *  confirm code derived from both crypt public keys, or null
     *  on any failure. [now] is the request's timestamp, which the peer
     *  keeps the pending exchange under. */
    suspend fun exchangeKeys(host: String, now: Long = System.currentTimeMillis()): Triple<WireKeyExchangeMessage, String, Int>? { return try {
        val signPublicKey = syncInfoProvider.keyManager.signPublicKey()
        val cryptPublicKey = syncInfoProvider.keyManager.cryptPublicKey()
        val signature = syncInfoProvider.keyManager.signTimestamp(now)
        // The same `now` is both signed and placed in the message, so the peer can check the
        // signature against the timestamp it receives.
        val msg = WireKeyExchangeMessage.fromRawBytes(signPublicKey, cryptPublicKey, now, signature)

        val response = httpClient.post {
            url("http://$host/sync/trust/v2/exchange")
            contentType(ContentType.Application.Json)
            header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
            header("crosspaste-sync-info", encodeSyncInfo())
            setBody(WireJson.codec.encodeToString(WireKeyExchangeMessage.serializer(), msg).toByteArray(Charsets.UTF_8))
        }
        if (!response.status.isSuccess()) return null

        val serverMsg = try {
            WireJson.codec.decodeFromString(WireKeyExchangeMessage.serializer(), response.bodyAsBytes().toString(Charsets.UTF_8))
        } catch (_: Throwable) {
            return null
        }
        // Malformed Base64 throws IllegalArgumentException, which the outer catch turns into null.
        val serverSignPub = Base64.getDecoder().decode(serverMsg.signPublicKey)
        val serverCryptPub = Base64.getDecoder().decode(serverMsg.cryptPublicKey)
        val serverSignature = Base64.getDecoder().decode(serverMsg.signature)
        // Verification must pass before any of the peer's keys are used. A bad signature yields
        // null, so no fingerprint is derived from unverified keys.
        val ok = SignatureVerifier.verifyKeyExchange(serverSignPub, serverCryptPub, serverMsg.timestamp, serverSignature)
        if (!ok) {
            Log.w(TAG, "peer exchange signature invalid")
            return null
        }
        // The response header is preferred. Without it, a second request to /sync/syncInfo is
        // made, and null is returned if neither supplies an id.
        val peerAppInstanceId = response.headers["appInstanceId"]
            ?: fetchSyncInfo(host)?.appInfo?.appInstanceId
            ?: return null
        // Our crypt public key is passed first and the peer's second.
        val fingerprint = SignatureVerifier.shortCode(syncInfoProvider.keyManager.cryptPublicKey(), serverCryptPub)
        Triple(serverMsg, peerAppInstanceId, fingerprint)
    } catch (_: Throwable) {
        null
    } }

    /**
     * POST a cancel to the peer's `/sync/trust/v2/cancel`, carrying our
     * appInstanceId and the exchange timestamp as headers. No body.
     */
    suspend fun sendTrustCancel(host: String, timestamp: Long) {
        // The cancel is best-effort: the status is not checked and transport errors are swallowed.
        try {
            httpClient.post {
                url("http://$host/sync/trust/v2/cancel")
                header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
                header("crosspaste-exchange-timestamp", timestamp.toString())
            }
        } catch (_: Throwable) {
            // Failures are ignored.
        }
    }

    /**
     * Build a per-peer [PeerCipher] from the peer's stored crypt public key.
     *
     * Returns null when the peer is unknown or when the cipher can't be
     * built.
     */
    private fun loadPeerCipher(peerId: String): PeerCipher? {
        // Keys are looked up by the app instance id the callers pass. An unknown peer means no
        // cipher.
        val peer = syncInfoProvider.deviceRepository.peerKeys[peerId] ?: return null
        return try {
            PeerCipher(syncInfoProvider.keyManager, peer.cryptPublicKey)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Send a `TrustConfirmMessage(timestamp, signature)` to the peer's
     * `/sync/trust/v2/confirm` and verify the response.
     *
     * The peer answers with its own signed `TrustConfirmMessage`. We
     * verify it against [expectedServerSignPublicKey] over
     * `timestamp.toString().utf8`.
     */
    suspend fun confirmTrust(
        host: String,
        targetAppInstanceId: String,
        expectedServerSignPublicKey: ByteArray,
    ): Boolean { return try {
        val now = System.currentTimeMillis()
        // The signed payload is the decimal text of the millisecond timestamp in UTF-8 (42 becomes
        // the bytes of "42"). The peer verifies the same encoding, so changing the format breaks
        // confirmation.
        val sig = java.security.Signature.getInstance("SHA256withECDSA").apply {
            initSign(syncInfoProvider.keyManager.signKeyPair.private)
            update(now.toString().toByteArray(Charsets.UTF_8))
        }.sign()
        val confirm = WireTrustConfirmMessage(now, Base64.getEncoder().encodeToString(sig))
        val response = httpClient.post {
            url("http://$host/sync/trust/v2/confirm")
            header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
            header("targetAppInstanceId", targetAppInstanceId)
            contentType(ContentType.Application.Json)
            setBody(WireJson.codec.encodeToString(WireTrustConfirmMessage.serializer(), confirm).toByteArray(Charsets.UTF_8))
        }
        if (!response.status.isSuccess()) return false

        // Parse + verify the response signature.
        val parsed = try {
            WireJson.codec.decodeFromString(
                WireTrustConfirmMessage.serializer(),
                response.bodyAsBytes().toString(Charsets.UTF_8),
            )
        } catch (_: Throwable) {
            return false
        }
        // The verification result is the return value. A tampered signature returns false, and
        // malformed Base64 throws into the outer catch, which also returns false.
        SignatureVerifier.verify(
            expectedServerSignPublicKey,
            parsed.timestamp.toString().toByteArray(Charsets.UTF_8),
            Base64.getDecoder().decode(parsed.signature),
        )
    } catch (_: Throwable) {
        false
    } }

    /** Base64 of our [WireSyncInfo] JSON, sent in the `crosspaste-sync-info` header. */
    private fun encodeSyncInfo(): String {
        // Sync info is rebuilt on every call, so each request carries current state.
        val info = syncInfoProvider.buildSyncInfo()
        val json = WireJson.codec.encodeToString(WireSyncInfo.serializer(), info).toByteArray(Charsets.UTF_8)
        return Base64.getEncoder().encodeToString(json)
    }

    /** POST our encrypted [WireSyncInfo] to a trusted peer's `/sync/heartbeat/syncInfo`. */
    suspend fun sendHeartbeat(host: String, targetAppInstanceId: String): Boolean {
        // Heartbeats are only sent encrypted. Without a cipher this returns false without
        // contacting the peer, unlike pull and push, which fall back to plaintext.
        val cipher = loadPeerCipher(targetAppInstanceId) ?: return false
        return try {
            val plain = WireJson.codec.encodeToString(WireSyncInfo.serializer(), syncInfoProvider.buildSyncInfo())
                .toByteArray(Charsets.UTF_8)
            val body = cipher.encrypt(plain)
            val response = httpClient.post {
                url("http://$host/sync/heartbeat/syncInfo")
                header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
                header("targetAppInstanceId", targetAppInstanceId)
                // "secure: 1" is sent only together with a body encrypted by the peer cipher.
                header("secure", "1")
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            response.status.isSuccess()
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * GET a peer's `/sync/telnet`, sending our [WireSyncInfo] in the
     * `crosspaste-sync-info` header.
     *
     * The response body is parsed as an integer and paired with the
     * peer's `appInstanceId` response header. Returns null on any
     * failure or when the body is not a number.
     */
    suspend fun probeTelnet(host: String, timestamp: Long): Pair<Int, String?>? {
        return try {
            val response = httpClient.get {
                url("http://$host/sync/telnet")
                header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
                header("crosspaste-sync-info", encodeSyncInfo())
            }
            // Surrounding whitespace is trimmed, so "8080\n" gives 8080. An empty or non-numeric
            // body gives null.
            val version = response.bodyAsBytes().toString(Charsets.UTF_8).trim().toIntOrNull() ?: return null
            // This header may be absent, leaving the second value of the pair null.
            val peerAppInstanceId = response.headers["appInstanceId"]
            Pair(version, peerAppInstanceId)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * GET /pull/pasteBatch?createTime=&limit= from a trusted peer.
     *
     * When we hold a cipher for the peer we send `secure: 1` and
     * decrypt a non-empty response body; a body that fails to decrypt
     * yields an empty list.
     *
     * Returns a list of decoded [PasteEnvelope]s. Rows that fail to
     * decode are skipped. Any other failure yields an empty list.
     */
    suspend fun pullPasteBatch(
        host: String,
        targetAppInstanceId: String,
        createTime: Long,
        limit: Int,
    ): List<PasteEnvelope> {
        val cipher = loadPeerCipher(targetAppInstanceId)
        return try {
            val response = httpClient.get {
                // Both query values are numbers, so interpolating them needs no URL escaping.
                url("http://$host/pull/pasteBatch?createTime=$createTime&limit=$limit")
                header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
                header("targetAppInstanceId", targetAppInstanceId)
                if (cipher != null) header("secure", "1")
            }
            if (!response.status.isSuccess()) return emptyList()
            val rawBody = response.bodyAsBytes()
            // An empty body skips decryption and then fails JSON parsing below, giving an empty
            // list.
            val plaintext = if (cipher == null || rawBody.isEmpty()) {
                rawBody
            } else {
                // Decrypt; on failure the batch is dropped.
                try { cipher.decrypt(rawBody) } catch (_: Throwable) { return emptyList() }
            }
            val parsed = try {
                WireJson.codec.parseToJsonElement(plaintext.toString(Charsets.UTF_8))
            } catch (_: Throwable) {
                return emptyList()
            }
            // A valid JSON value that is not an array, such as an object, yields no rows.
            if (parsed !is JsonArray) return emptyList()
            buildList {
                for (element in parsed) {
                    try {
                        // Each element is re-serialized on its own, so one undecodable row is
                        // skipped without losing the rest of the batch.
                        val row = StreamUtil.decodeEnvelope(targetAppInstanceId, element.toString().toByteArray(Charsets.UTF_8))
                        if (row != null) add(row)
                    } catch (_: Throwable) { /* skip-one-row resilience */ }
                }
            }
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /**
     * POST a request for a single file chunk to `/pull/file`, secure when we hold a cipher for the
     * peer. Returns the chunk's bytes or `null` on any failure.
     */
    suspend fun pullFileChunk(
        host: String,
        targetAppInstanceId: String,
        fileId: Long,
        chunkIndex: Int,
    ): ByteArray? { return try {
        val cipher = loadPeerCipher(targetAppInstanceId)
        // Body: `{"id": <long>, "chunkIndex": <int>}`.
        val body = """{"id":$fileId,"chunkIndex":$chunkIndex}""".toByteArray(Charsets.UTF_8)
        val response = httpClient.post {
            url("http://$host/pull/file")
            header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
            header("targetAppInstanceId", targetAppInstanceId)
            if (cipher != null) header("secure", "1")
            contentType(ContentType.Application.Json)
            setBody(cipher?.encrypt(body) ?: body)
        }
        if (!response.status.isSuccess()) {
            Log.w(TAG, "pull/file chunk $chunkIndex -> HTTP ${response.status.value}")
            return null
        }
        // A secure answer comes as length-prefixed (big-endian) encrypted frames.
        val raw = response.bodyAsBytes()
        if (cipher == null) return raw
        val frames = java.io.DataInputStream(raw.inputStream())
        java.io.ByteArrayOutputStream().apply {
            while (frames.available() > 0) write(cipher.decrypt(ByteArray(frames.readInt()).also { frames.readFully(it) }))
        }.toByteArray()
    } catch (_: Throwable) {
        null
    } }

    /**
     * Push a single item to [targetAppInstanceId] via `/sync/paste`.
     * The body is encrypted with the per-peer cipher when one exists.
     * A 422 reply counts as accepted. In push mode the 2xx reply
     * carries a [WirePushPrepareResponse] and the result is that of
     * [pushFileChunks]. Failures are logged and yield false.
     */
    suspend fun pushPaste(
        host: String,
        targetAppInstanceId: String,
        item: ClipItem,
    ): Boolean {
        val cipher = loadPeerCipher(targetAppInstanceId)
        val plain = StreamUtil.encodeItem(item)
        // Without a cipher the body goes out as plaintext and no "secure" header is added.
        val body = cipher?.encrypt(plain) ?: plain
        // Push mode: the chunks follow via `/sync/file/push` after the
        // peer answers this request.
        val push = item.type.isFile
        return try {
            val response = httpClient.post {
                url("http://$host/sync/paste")
                header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
                header("targetAppInstanceId", targetAppInstanceId)
                if (cipher != null) header("secure", "1")
                if (push) header("X-Sync-Mode", "push")
                contentType(ContentType.Application.Json)
                setBody(body)
            }
            // A 422 reply is treated as accepted.
            if (response.status == HttpStatusCode.UnprocessableEntity) return true
            if (!response.status.isSuccess()) return false

            // Classic-mode: peer accepted per-HTTP-status; nothing more to do.
            if (!push) return true

            // Push-mode continuation: parse `WirePushPrepareResponse` out of
            // the body and stream the chunks. A response that can't be
            // parsed is a failure.
            val rawBody = response.bodyAsBytes()
            // An empty body is passed through undecrypted. Parsing then fails and the push returns
            // false.
            val plainBody = if (cipher == null || rawBody.isEmpty()) {
                rawBody
            } else {
                try { cipher.decrypt(rawBody) } catch (_: Throwable) { return false }
            }
            val prepare = try {
                WireJson.codec.decodeFromString(
                    WirePushPrepareResponse.serializer(),
                    plainBody.toString(Charsets.UTF_8),
                )
            } catch (_: Throwable) {
                return false
            }

            // The overall result depends on every chunk reaching the peer.
            pushFileChunks(host, targetAppInstanceId, item, prepare, cipher)
        } catch (e: Throwable) {
            Log.w(TAG, "push to $host failed", e)
            false
        }
    }

    /**
     * Stream the file's chunks to the peer's `/sync/file/push` route.
     *
     * Each chunk is encrypted with [cipher] when one is given,
     * headered with `X-Paste-Id`, `X-Chunk-Index`, and
     * `X-Session-Token`, and shipped as `application/octet-stream`.
     *
     * Any chunk failure aborts the loop and returns false.
     */
    private suspend fun pushFileChunks(
        host: String,
        targetAppInstanceId: String,
        item: ClipItem,
        prepare: WirePushPrepareResponse,
        cipher: PeerCipher?,
    ): Boolean {
        // A null layout fails the push even though the peer has already answered the prepare
        // request.
        val layout = ChunkLayout.forItem(item) ?: return false
        val cacheRoot = AppDatabase.cacheDirectory(syncInfoProvider.appContext)

        // Chunks are sent one at a time in index order. With a chunkCount of 0 the loop is skipped
        // and true is returned, and chunks sent before a failure are not retracted.
        for (chunkIndex in 0 until layout.chunkCount) {
            // A read that throws or returns null stops the push.
            val plain = runCatching { layout.read(chunkIndex, cacheRoot) }.getOrNull() ?: return false
            val ciphertext = cipher?.encrypt(plain) ?: plain
            val ok = try {
                val r = httpClient.post {
                    url("http://$host/sync/file/push")
                    header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
                    header("targetAppInstanceId", targetAppInstanceId)
                    // The pasteId and session token from the prepare response tie each chunk to
                    // that push session.
                    header("X-Paste-Id", prepare.pasteId.toString())
                    header("X-Chunk-Index", chunkIndex.toString())
                    header("X-Session-Token", prepare.sessionToken)
                    if (cipher != null) header("secure", "1")
                    contentType(ContentType.Application.OctetStream)
                    setBody(ciphertext)
                }
                r.status.isSuccess()
            } catch (_: Throwable) {
                false
            }
            if (!ok) return false
        }
        return true
    }

    /**
     * GET the paired peer's [WireSyncInfo] from its `/sync/syncInfo`
     * route.
     *
     * Non-200 / transport failures / JSON-decode failures all flatten
     * to `null`.
     */
    suspend fun fetchSyncInfo(
        host: String,
    ): WireSyncInfo? = try {
        val response = httpClient.get {
            url("http://$host/sync/syncInfo")
            header("appInstanceId", syncInfoProvider.settings.getOrCreateInstanceId())
        }
        // Any non-2xx status yields null without reading the body.
        if (!response.status.isSuccess()) {
            null
        } else {
            val bytes = response.bodyAsBytes()
            try {
                WireJson.codec.decodeFromString(WireSyncInfo.serializer(), bytes.toString(Charsets.UTF_8))
            } catch (_: Throwable) {
                null
            }
        }
    } catch (_: Throwable) {
        null
    }

    companion object {
        private const val TAG = "AnyPasteClient"
    }
}
