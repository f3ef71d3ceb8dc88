/*
 * Extension functions on SyncManager run pairing with a peer. syncWithPeer records the peer as
 * unverified, exchanges keys and holds the result in pairingSession and in pairingKeys, keyed by
 * the peer's app instance id. confirmPairing or cancelPairing then ends that held state, and
 * confirmPairing also saves the keys as a connected device. Only one session is held, so a later
 * syncWithPeer overwrites it.
 */
package unnamed

import com.mivelor.anypaste.kit.WireSyncInfo
import java.util.Base64

suspend fun SyncManager.registerPeer(syncInfo: WireSyncInfo, peerId: String) {
    registerDevice(syncInfo, peerId)
}

suspend fun SyncManager.syncWithPeer(peerId: String) {
    val syncInfo = client.fetchSyncInfo(peerId)
    if (syncInfo == null) {
        android.util.Log.w("AnyPasteSyncMgr", "no syncInfo at $peerId")
        return
    }
    // Saved before the key exchange, so the device is listed even if the exchange fails.
    deviceRepository.saveSyncDevice(syncInfo, ConnectionState.UNVERIFIED)
    publishDeviceList()
    // The peer keeps the exchange under our request's timestamp; a cancel names it by that.
    val requestTimestamp = System.currentTimeMillis()
    // A null result leaves the device UNVERIFIED with no session set.
    val (remoteMsg, peerAppInstanceId, confirmCode) = client.exchangeKeys(peerId, requestTimestamp)
        ?: run { android.util.Log.w("AnyPasteSyncMgr", "exchange with $peerId failed"); return }
    pairingSession.value =
        PeerSession(
            appInstanceId = peerAppInstanceId,
            deviceName = syncInfo.endpointInfo.deviceName,
            confirmCode = confirmCode,
            sessionKey = requestTimestamp,
            host = peerId,
            verified = true,
            remoteSignPublicKey = Base64.getDecoder().decode(remoteMsg.signPublicKey),
        )
    // Held in memory for confirmPairing to save or for cancelPairing to drop.
    pairingKeys[peerAppInstanceId] = PairingKeys(
        signPublicKey = Base64.getDecoder().decode(remoteMsg.signPublicKey),
        cryptPublicKey = Base64.getDecoder().decode(remoteMsg.cryptPublicKey),
    )
}

/** Confirms the pairing in progress with the peer and keeps its keys; false when it can't be confirmed here. */
suspend fun SyncManager.confirmPairing(): Boolean {
    val session = pairingSession.value ?: return false
    val host = session.host ?: return false
    val keys = pairingKeys[session.appInstanceId] ?: return false
    // On refusal, the session and keys stay held, so confirming can be retried or cancelled.
    if (!client.confirmTrust(host, session.appInstanceId, keys.signPublicKey)) return false
    deviceRepository.savePeerKey(session.appInstanceId, keys.signPublicKey, keys.cryptPublicKey)
    deviceRepository.updateConnectState(session.appInstanceId, ConnectionState.CONNECTED)
    deviceRepository.sessionAddresses[session.appInstanceId] = host
    pairingKeys.remove(session.appInstanceId)
    pairingSession.value = null
    publishDeviceList()
    return true
}

/** Cancels the pairing in progress, telling the peer. */
suspend fun SyncManager.cancelPairing() {
    val session = pairingSession.value ?: return
    // The peer is told only when a host is known, and local state is cleared either way.
    session.host?.let { client.sendTrustCancel(it, session.sessionKey) }
    pairingKeys.remove(session.appInstanceId)
    pairingSession.value = null
}

/** Forgets a device and its keys. */
suspend fun SyncManager.removeDevice(appInstanceId: String) {
    deviceRepository.removePeer(appInstanceId)
    publishDeviceList()
}
