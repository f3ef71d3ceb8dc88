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
    deviceRepository.saveSyncDevice(syncInfo, ConnectionState.UNVERIFIED)
    publishDeviceList()
    // The peer keeps the exchange under our request's timestamp; a cancel names it by that.
    val requestTimestamp = System.currentTimeMillis()
    val (remoteMsg, remoteIdentityKey, protoVersion) = client.exchangeKeys(peerId, requestTimestamp)
        ?: run { android.util.Log.w("AnyPasteSyncMgr", "exchange with $peerId failed"); return }
    connectionStateFlow.value =
        PeerSession(
            identityId = remoteIdentityKey,
            deviceName = syncInfo.endpointInfo.deviceName,
            protocolVersion = protoVersion,
            sessionKey = requestTimestamp,
            appFinalFile = peerId,
            verified = true,
            remoteSignPublicKey = Base64.getDecoder().decode(remoteMsg.signPublicKey),
        )
    deviceNames[remoteIdentityKey] = RouteKey(
        signPublicKey = Base64.getDecoder().decode(remoteMsg.signPublicKey),
        publicKey = Base64.getDecoder().decode(remoteMsg.cryptPublicKey),
    )
}

/** Confirms the pairing in progress with the peer and keeps its keys; false when it can't be confirmed here. */
suspend fun SyncManager.confirmPairing(): Boolean {
    val session = connectionStateFlow.value ?: return false
    val host = session.appFinalFile ?: return false
    val keys = deviceNames[session.identityId] ?: return false
    if (!client.confirmTrust(host, session.identityId, keys.signPublicKey)) return false
    deviceRepository.savePeerKey(session.identityId, keys.signPublicKey, keys.publicKey)
    deviceRepository.updateConnectState(session.identityId, ConnectionState.CONNECTED)
    deviceRepository.sessions[session.identityId] = host
    deviceNames.remove(session.identityId)
    connectionStateFlow.value = null
    publishDeviceList()
    return true
}

/** Cancels the pairing in progress, telling the peer. */
suspend fun SyncManager.cancelPairing() {
    val session = connectionStateFlow.value ?: return
    session.appFinalFile?.let { client.sendTrustCancel(it, session.sessionKey) }
    deviceNames.remove(session.identityId)
    connectionStateFlow.value = null
}

/** Forgets a device and its keys. */
suspend fun SyncManager.removeDevice(appInstanceId: String) {
    deviceRepository.removePeer(appInstanceId)
    publishDeviceList()
}
