package unnamed

import com.mivelor.anypaste.kit.WireSyncInfo
import java.util.Base64

suspend fun SyncManager.registerPeer(syncInfo: WireSyncInfo, peerId: String) {
    registerDevice(syncInfo, peerId)
}

suspend fun SyncManager.syncWithPeer(peerId: String) {
    val syncInfo = fileTransfer.fetchSyncInfo(peerId)
    if (syncInfo == null) {
        android.util.Log.w("AnyPasteSyncMgr", "no syncInfo at $peerId")
        return
    }
    deviceRepository.saveSyncDevice(syncInfo, PeerState.UNVERIFIED)
    publishDeviceList()
    val (remoteMsg, remoteIdentityKey, protoVersion) = fileTransfer.exchangeKeys(peerId)
        ?: run { android.util.Log.w("AnyPasteSyncMgr", "exchange with $peerId failed"); return }
    connectionStateFlow.value =
        PeerSession(
            identityId = remoteIdentityKey,
            deviceName = syncInfo.endpointInfo.deviceName,
            protocolVersion = protoVersion,
            sessionKey = remoteMsg.timestamp,
            appFinalFile = peerId,
            verified = true,
            remoteSignPublicKey = Base64.getDecoder().decode(remoteMsg.signPublicKey),
        )
    deviceNames[remoteIdentityKey] = RouteKey(
        signPublicKey = Base64.getDecoder().decode(remoteMsg.signPublicKey),
        publicKey = Base64.getDecoder().decode(remoteMsg.cryptPublicKey),
    )
}
