package unnamed

import android.util.Log
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.kit.WireFailResponse
import com.mivelor.anypaste.kit.WireKeyExchangeMessage
import com.mivelor.anypaste.kit.WirePairingResponse
import com.mivelor.anypaste.kit.WirePushCompleteResponse
import com.mivelor.anypaste.kit.WirePushPrepareResponse
import com.mivelor.anypaste.kit.WireSyncInfo
import com.mivelor.anypaste.kit.WireTrustConfirmMessage
import com.mivelor.anypaste.kit.WireTrustRequest
import com.mivelor.anypaste.kit.WireTrustResponse
import java.io.ByteArrayOutputStream
import java.security.Signature
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Routes sync HTTP requests to their handlers. Successful responses to secure
 * requests from known peers are encrypted for that peer.
 */
class SyncRouter(private val syncInfoProvider: SyncInfoProvider) {

    /** Pending key exchanges keyed by the exchange message's timestamp. */
    private val pendingExchanges = ConcurrentHashMap<Long, PendingExchange>()

    /** Dispatch, and encrypt successful secure responses for the requesting peer. */
    suspend fun route(request: HttpRequest): HttpResponse {
        val response = try {
            dispatch(request)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Log.w("AnyPasteRouter", "route ${request.path} failed", e)
            errorResponse(e.message ?: "internal error", 500, 2005)
        }
        if (request.header("secure") != "1") return response
        val body = response.body
        if (response.status != 200 || body.isEmpty()) return response
        val peerId = request.header("appInstanceId") ?: return response
        val peer = syncInfoProvider.deviceRepository.peerKeys[peerId] ?: return response
        // On any encryption failure the plain response is sent.
        return runCatching {
            val cipher = PeerCipher(syncInfoProvider.keyManager, peer.cryptPublicKey)
            val isFile = response.headers["Content-Type"] == "application/octet-stream"
            val encrypted = if (isFile) {
                // Length-prefixed (big-endian) encrypted frames.
                ByteArrayOutputStream().apply {
                    var offset = 0
                    while (offset < body.size) {
                        val end = minOf(offset + CHUNK_SIZE, body.size)
                        val enc = cipher.encrypt(body.copyOfRange(offset, end))
                        val len = enc.size
                        write(byteArrayOf((len ushr 24).toByte(), (len ushr 16).toByte(), (len ushr 8).toByte(), len.toByte()))
                        write(enc)
                        offset = end
                    }
                }.toByteArray()
            } else cipher.encrypt(body)
            HttpResponse(response.status, response.headers, encrypted)
        }.getOrElse { response }
    }

    private suspend fun dispatch(request: HttpRequest): HttpResponse =
        when (Pair(request.method, request.path)) {
        // Liveness probe; answers with our own appInstanceId.
        Pair("GET", "/sync/telnet") -> {
            request.header("appInstanceId")?.let { syncInfoProvider.deviceRepository.markSeen(it) }
            HttpResponse(
                200,
                mapOf("Content-Type" to "application/json", "appInstanceId" to syncInfoProvider.settings.getOrCreateInstanceId()),
                "3".toByteArray(),
            )
        }
        // Our own SyncInfo.
        Pair("GET", "/sync/syncInfo") -> okResponse(
            WireJson.codec.encodeToString<WireSyncInfo>(syncInfoProvider.buildSyncInfo()).toByteArray(),
        )
        Pair("GET", "/sync/heartbeat") -> handleHeartbeat(request)
        // Heartbeat carrying the peer's encrypted SyncInfo.
        Pair("POST", "/sync/heartbeat/syncInfo") -> handleHeartbeatSyncInfo(request)
        // Issue a fresh pairing token.
        Pair("GET", "/sync/showToken") -> {
            syncInfoProvider.refreshCode()
            HttpResponse(200)
        }
        Pair("POST", "/sync/trust") -> handleTrustRequest(request)
        Pair("POST", "/sync/trust/v2/exchange") -> handleKeyExchange(request)
        Pair("POST", "/sync/trust/v2/confirm") -> handleTrustConfirm(request)
        // Removes the pending exchange keyed by the crosspaste-exchange-timestamp
        // header; with no or unknown header it clears every pending exchange.
        Pair("POST", "/sync/trust/v2/cancel") -> {
            val key = request.header("crosspaste-exchange-timestamp")?.toLongOrNull()
            if (key == null || pendingExchanges.remove(key) == null) pendingExchanges.clear()
            HttpResponse(200)
        }
        Pair("POST", "/sync/paste") -> handlePaste(request)
        Pair("POST", "/sync/file/push") -> handlePushFile(request)
        // Reports the chunk indexes of a push session that have not arrived yet: none once it is
        // complete; a token of no session is refused.
        Pair("POST", "/sync/paste/push/complete") -> {
            val token = request.header("X-Session-Token").orEmpty()
            val session = syncInfoProvider.sessions[token]
            val missing = session?.let {
                (0 until it.layout.chunkCount).filterNot { idx -> it.written.contains(idx) }
            } ?: emptyList<Int>().takeIf { token in syncInfoProvider.completedSessions }
            missing?.let { okResponse(WireJson.codec.encodeToString(WirePushCompleteResponse(it)).toByteArray()) }
                ?: errorResponse("unknown push session", 400, 2005)
        }
        Pair("GET", "/pull/paste") -> handlePullPaste(request)
        Pair("GET", "/pull/pasteBatch") -> handlePullPasteBatch(request)
        Pair("POST", "/pull/file") -> handlePullFile(request)
        else -> HttpResponse(404)
    }

    // ── heartbeat ───────────────────────────────────────────────────────────────

    private suspend fun handleHeartbeat(request: HttpRequest): HttpResponse {
        val peerId = request.header("appInstanceId")
            ?: return errorResponse("missing appInstanceId", 400, 1000)
        syncInfoProvider.deviceRepository.getPeerKey(peerId) ?: return errorResponse("not trusted", 400, 2008)
        syncInfoProvider.deviceRepository.markSeen(peerId)
        syncInfoProvider.contactStep(peerId)
        return okResponse("3".toByteArray())
    }

    // ── heartbeat with SyncInfo (SECURE only) ──────────────────────────────────

    private suspend fun handleHeartbeatSyncInfo(request: HttpRequest): HttpResponse {
        val peerId = request.header("appInstanceId")
            ?: return errorResponse("missing appInstanceId", 400, 1000)
        // Plaintext heartbeats with SyncInfo are refused.
        if (request.header("secure") != "1") return errorResponse("heartbeat requires secure", 400, 2008)
        syncInfoProvider.deviceRepository.getPeerKey(peerId) ?: return errorResponse("not trusted", 400, 2008)
        val bodyBytes = decryptBody(request)
        val syncInfo = runCatching {
            WireJson.codec.decodeFromString<WireSyncInfo>(String(bodyBytes))
        }.getOrNull() ?: return errorResponse("bad syncInfo", 400, 2008)
        syncInfoProvider.deviceRepository.saveSyncDevice(syncInfo, ConnectionState.CONNECTED)
        syncInfoProvider.deviceRepository.markSeen(peerId)
        syncInfoProvider.contactStep(peerId)
        return okResponse("3".toByteArray())
    }

    /**
     * Decrypt a secure request body from a known peer (ECDH shared secret as the
     * AES key, AES/CBC with the IV in the first 16 bytes). The body is returned
     * unchanged when the request is not secure or the peer is unknown, and an
     * empty payload is returned when decryption fails.
     */
    private fun decryptBody(request: HttpRequest): ByteArray {
        val body = request.body
        if (request.header("secure") != "1") return body
        val peerId = request.header("appInstanceId") ?: return body
        val peer = syncInfoProvider.deviceRepository.peerKeys[peerId] ?: return body
        return runCatching {
            val keyManager = syncInfoProvider.keyManager
            val agreement = KeyAgreement.getInstance("ECDH")
            agreement.init(keyManager.cryptKeyPair.private)
            agreement.doPhase(SignatureVerifier.decodePublicKey(peer.cryptPublicKey), true)
            val sharedSecret = agreement.generateSecret()
            require(sharedSecret.size == 32) { "unexpected shared secret length ${sharedSecret.size}" }
            val key = SecretKeySpec(sharedSecret, "AES")
            require(body.size > 16) { "message too short for IV" }
            val iv = body.copyOfRange(0, 16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(iv))
            cipher.doFinal(body, 16, body.size - 16)
        }.getOrElse { ByteArray(0) }
    }

    // ── pull ────────────────────────────────────────────────────────────────────

    /** `GET /pull/pasteBatch?createTime=&limit=` — a JSON array of recent, non-deleted pastes. */
    private suspend fun handlePullPasteBatch(request: HttpRequest): HttpResponse {
        syncInfoProvider.deviceRepository.markSeen(trustedPeer(request) ?: return errorResponse("not trusted", 400, 2008))
        val createTime = request.query["createTime"]?.toLongOrNull() ?: 0L
        val limit = (request.query["limit"]?.toIntOrNull() ?: 10).coerceIn(1, 50)
        val items = syncInfoProvider.pasteRepository.getPastesAfter(createTime, limit)
        val json = items.filter { it.pasteState == 1 }
            .joinToString(separator = ",", prefix = "[", postfix = "]") { String(StreamUtil.encodeItem(it)) }
        return okResponse(json.toByteArray())
    }

    /** `POST /pull/file` — serve one payload chunk as raw octet-stream. */
    private suspend fun handlePullFile(request: HttpRequest): HttpResponse {
        syncInfoProvider.deviceRepository.markSeen(trustedPeer(request) ?: return errorResponse("not trusted", 400, 2008))
        val root = runCatching { WireJson.codec.parseToJsonElement(String(decryptBody(request))) }.getOrNull()
        val jsonObject = root as? JsonObject ?: return errorResponse("bad pull body", 400, 2005)
        val id = jsonObject["id"]?.jsonPrimitive?.longOrNull
            ?: return errorResponse("missing id", 400, 2005)
        val chunkIndex = jsonObject["chunkIndex"]?.jsonPrimitive?.intOrNull ?: 0
        val bytes = syncInfoProvider.readChunk(id, chunkIndex) ?: return errorResponse("no such chunk", 400, 2005)
        return HttpResponse(200, mapOf("Content-Type" to "application/octet-stream"), bytes)
    }

    /** `GET /pull/paste` — the most recent paste, or an empty 200 when there is none. */
    private suspend fun handlePullPaste(request: HttpRequest): HttpResponse {
        syncInfoProvider.deviceRepository.markSeen(trustedPeer(request) ?: return errorResponse("not trusted", 400, 2008))
        val item = syncInfoProvider.pasteRepository.getRecentPastes(1).firstOrNull() ?: return HttpResponse(200)
        return okResponse(StreamUtil.encodeItem(item))
    }

    // ── /sync/file/push ─────────────────────────────────────────────────────────

    private suspend fun handlePushFile(request: HttpRequest): HttpResponse {
        val pasteId = request.header("X-Paste-Id")?.toLongOrNull()
            ?: return errorResponse("missing X-Paste-Id", 400, 2005)
        val chunkIndex = request.header("X-Chunk-Index")?.toIntOrNull()
            ?: return errorResponse("missing X-Chunk-Index", 400, 2005)
        val token = request.header("X-Session-Token")
            ?: return errorResponse("missing X-Session-Token", 400, 2005)
        request.header("appInstanceId")?.let { syncInfoProvider.deviceRepository.markSeen(it) }
        val body = decryptBody(request)
        return if (syncInfoProvider.writeChunk(token, pasteId, chunkIndex, body)) HttpResponse(200)
        else errorResponse("unknown push session", 400, 2005)
    }

    // ── /sync/paste ─────────────────────────────────────────────────────────────

    /**
     * `POST /sync/paste` — store a pushed paste, or open a push session for a
     * file paste sent in push mode.
     */
    private suspend fun handlePaste(request: HttpRequest): HttpResponse {
        val settings = syncInfoProvider.settings
        val peerId = request.header("appInstanceId")
            ?: return errorResponse("missing appInstanceId", 400, 1000)
        trustedPeer(request) ?: return errorResponse("not trusted", 400, 2008)
        // Reject pushes addressed to another device.
        val targetAppInstanceId = request.header("targetAppInstanceId")
        if (targetAppInstanceId != null && targetAppInstanceId != settings.getOrCreateInstanceId())
            return errorResponse("wrong target", 400, 1011)
        syncInfoProvider.deviceRepository.markSeen(peerId)
        syncInfoProvider.contactStep(peerId)

        val payload = runCatching {
            val body = decryptBody(request)
            StreamUtil.decodeEnvelope(peerId, body)
        }.getOrNull() ?: return errorResponse("bad paste body", 400, 2008)
        val item = payload.paste

        // Capture-policy check for the item's type and source.
        val captureSettings = settings.getCaptureSettings()
        if (!captureSettings.allows(item.type, item.size)) {
            return errorResponse("refused by capture policy", 422, 2005)
        }

        // File pastes in push mode open a push session instead of being stored here.
        if (request.header("X-Sync-Mode") == "push" && item.type.isFile) {
            val layout = ChunkLayout.forItem(item)
                ?: return errorResponse("no chunk layout", 400, 2005)
            val token = UUID.randomUUID().toString()
            syncInfoProvider.sessions[token] = PushSession(
                senderId = peerId,
                item = item,
                layout = layout,
                cacheRoot = AppDatabase.cacheDirectory(syncInfoProvider.appContext),
            )
            val prepare = WirePushPrepareResponse(
                payload.fileId,
                layout.chunkCount,
                1048576L,
                token,
                false,
            )
            return okResponse(WireJson.codec.encodeToString(prepare).toByteArray())
        }

        syncInfoProvider.pasteReceivedStep(item)
        return HttpResponse(200)
    }

    // ── /sync/trust ─────────────────────────────────────────────────────────────

    /**
     * `POST /sync/trust` — verify a pairing request made with the current pairing
     * token, save the peer's keys as CONNECTED and answer with our own signed keys.
     * Body = `{"pairingRequest":{…}, "signature": b64}`.
     */
    private suspend fun handleTrustRequest(request: HttpRequest): HttpResponse {
        val keyManager = syncInfoProvider.keyManager
        val peerId = request.header("appInstanceId")
            ?: return errorResponse("missing appInstanceId", 400, 1000)
        val body = runCatching {
            WireJson.codec.decodeFromString<WireTrustRequest>(String(request.body))
        }.getOrNull() ?: return errorResponse("bad trust body", 400, 2005)
        val pairingRequest = body.pairingRequest
        val token = pairingRequest.token
        // Reject a missing, wrong or expired pairing token.
        val now = System.currentTimeMillis()
        if (syncInfoProvider.pairingToken == 0 || token != syncInfoProvider.pairingToken || now - syncInfoProvider.pairingTokenIssuedAt > PAIR_CODE_TTL_MS)
            return errorResponse("token invalid or expired", 400, 1001)
        val senderSign = pairingRequest.signPublicKey.fromBase64()
        val senderCrypt = pairingRequest.cryptPublicKey.fromBase64()
        val signature = body.signature.fromBase64()
        // The signature covers both key fingerprints, the token and the timestamp.
        val fingerprintInput =
            SignatureVerifier.keyFingerprint(senderSign) +
                    SignatureVerifier.keyFingerprint(senderCrypt) +
                    token + pairingRequest.timestamp
        if (!SignatureVerifier.verify(senderSign, fingerprintInput.toByteArray(Charsets.UTF_8), signature))
            return errorResponse("signature invalid", 400, 2000)
        syncInfoProvider.deviceRepository.savePeerKey(peerId, senderSign, senderCrypt)
        syncInfoProvider.deviceRepository.updateConnectState(peerId, ConnectionState.CONNECTED)
        syncInfoProvider.pairingToken = 0 // one-shot pair code
        syncInfoProvider.pairedStep(peerId)
        val responseTimestamp = System.currentTimeMillis()
        val pairingResponse = WirePairingResponse(
            signPublicKey = keyManager.signPublicKey().toBase64(),
            cryptPublicKey = keyManager.cryptPublicKey().toBase64(),
            timestamp = responseTimestamp,
        )
        // Our own trust response is signed over the timestamp's string bytes.
        val signatureB64 = keyManager.signTimestamp(responseTimestamp)
            .let { java.util.Base64.getEncoder().encodeToString(it) }
        val trustResponse = WireTrustResponse(pairingResponse = pairingResponse, signature = signatureB64)
        return okResponse(WireJson.codec.encodeToString(trustResponse).toByteArray())
    }

    // ── key exchange ────────────────────────────────────────────────────────────

    /**
     * `POST /sync/trust/v2/exchange` — verify the peer's signed key-exchange
     * message, derive the short confirm code, keep the pending exchange keyed by
     * the message timestamp, then return our own signed key exchange.
     */
    private suspend fun handleKeyExchange(request: HttpRequest): HttpResponse {
        val keyManager = syncInfoProvider.keyManager
        val peerId = request.header("appInstanceId")
            ?: return errorResponse("missing appInstanceId", 400, 1000)
        val received = runCatching {
            WireJson.codec.decodeFromString<WireKeyExchangeMessage>(String(request.body))
        }.getOrNull() ?: return errorResponse("bad exchange body", 400, 2001)
        val senderSign = received.signPublicKey.fromBase64()
        val senderCrypt = received.cryptPublicKey.fromBase64()
        val signature = received.signature.fromBase64()
        if (!SignatureVerifier.verifyKeyExchange(senderSign, senderCrypt, received.timestamp, signature))
            return errorResponse("signature invalid", 400, 2000)
        val confirmCode = SignatureVerifier.shortCode(keyManager.cryptPublicKey(), senderCrypt)
        pendingExchanges[received.timestamp] = PendingExchange(
            appInstanceId = peerId,
            signPublicKey = senderSign,
            cryptPublicKey = senderCrypt,
            timestamp = received.timestamp,
            confirmCode = confirmCode,
        )
        // The optional `crosspaste-sync-info` header carries the peer's
        // base64-encoded SyncInfo; when present, save the device as UNVERIFIED.
        val syncInfoB64 = request.header("crosspaste-sync-info")
        if (syncInfoB64 != null) {
            runCatching {
                WireJson.codec.decodeFromString<WireSyncInfo>(String(syncInfoB64.fromBase64()))
            }.onSuccess { sync ->
                syncInfoProvider.deviceRepository.saveSyncDevice(sync, ConnectionState.UNVERIFIED)
            }
        }
        syncInfoProvider.pairingRequestStep(peerId, confirmCode, received.timestamp)
        val responseTs = System.currentTimeMillis()
        val response = WireKeyExchangeMessage.fromRawBytes(
            signPublicKey = keyManager.signPublicKey(),
            cryptPublicKey = keyManager.cryptPublicKey(),
            timestamp = responseTs,
            signature = keyManager.signTimestamp(responseTs),
        )
        return okResponse(WireJson.codec.encodeToString(response).toByteArray())
    }

    // ── /sync/trust/v2/confirm ──────────────────────────────────────────────────

    /**
     * `POST /sync/trust/v2/confirm` — verify the peer's signature over its
     * confirm timestamp (as a string) with the signing key kept at exchange time,
     * save the peer's keys as CONNECTED and answer with our own signed confirm
     * message. Body = `{"timestamp":<long>,"signature": b64}`.
     */
    private suspend fun handleTrustConfirm(request: HttpRequest): HttpResponse {
        val keyManager = syncInfoProvider.keyManager
        val peerId = request.header("appInstanceId")
            ?: return errorResponse("missing appInstanceId", 400, 1000)
        val message = runCatching {
            WireJson.codec.decodeFromString<WireTrustConfirmMessage>(String(request.body))
        }.getOrNull() ?: return errorResponse("bad confirm body", 400, 2005)
        // The pending exchange made by the same caller's appInstanceId.
        val pending = pendingExchanges.values.firstOrNull { it.appInstanceId == peerId }
            ?: return errorResponse("no pending exchange", 400, 2002)
        // Verify the signature over (timestamp.toString() bytes) against the stashed key.
        val timestampBytes = message.timestamp.toString().toByteArray(Charsets.UTF_8)
        if (!SignatureVerifier.verify(pending.signPublicKey, timestampBytes, message.signature.fromBase64()))
            return errorResponse("confirm signature invalid", 400, 2000)
        syncInfoProvider.deviceRepository.savePeerKey(peerId, pending.signPublicKey, pending.cryptPublicKey)
        pendingExchanges.remove(pending.timestamp)
        syncInfoProvider.deviceRepository.updateConnectState(peerId, ConnectionState.CONNECTED)
        syncInfoProvider.pairedStep(peerId)
        // Our own confirm message, signed over its timestamp's string bytes.
        val responseTimestamp = System.currentTimeMillis()
        val responseBytes = responseTimestamp.toString().toByteArray(Charsets.UTF_8)
        val signer = Signature.getInstance("SHA256withECDSA")
        signer.initSign(keyManager.signKeyPair.private)
        signer.update(responseBytes)
        val signatureB64 = java.util.Base64.getEncoder().encodeToString(signer.sign())
        val complete = WireTrustConfirmMessage(timestamp = responseTimestamp, signature = signatureB64)
        return okResponse(WireJson.codec.encodeToString(complete).toByteArray())
    }

    // ── helpers ─────────────────────────────────────────────────────────────────

    /**
     * The appInstanceId of a paired peer making a secure request, whose body is encrypted for us and
     * whose answer goes out encrypted for it; null for any other caller.
     */
    private suspend fun trustedPeer(request: HttpRequest): String? =
        request.header("appInstanceId")?.takeIf { request.header("secure") == "1" && syncInfoProvider.deviceRepository.getPeerKey(it) != null }

    /** JSON failure response carrying [errorCode] and [message]. */
    private fun errorResponse(message: String, status: Int, errorCode: Int): HttpResponse =
        HttpResponse(
            status = status,
            headers = mapOf("Content-Type" to "application/json"),
            body = WireJson.codec.encodeToString(WireFailResponse(errorCode, message)).toByteArray(),
        )

    private fun okResponse(body: ByteArray): HttpResponse =
        HttpResponse(200, mapOf("Content-Type" to "application/json"), body)

    private fun String.fromBase64(): ByteArray =
        java.util.Base64.getDecoder().decode(this)

    private companion object {
        /** Lifetime of a pairing token. */
        const val PAIR_CODE_TTL_MS = 5L * 60 * 1000L

        /** Plaintext bytes per encrypted frame of a file response. */
        const val CHUNK_SIZE = 262144
    }
}
