package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.mivelor.anypaste.kit.WireHostInfo
import kotlinx.coroutines.launch

/** A pairing in progress: the peer, the confirm code both sides show, and where to confirm it (null on the side that was asked). */
class PeerSession(
    val appInstanceId: String,
    val deviceName: String,
    val confirmCode: Int,
    val sessionKey: Long,
    val host: String?,
    val verified: Boolean,
    val remoteSignPublicKey: ByteArray?,
)

/** A peer's public keys while it is being paired. */
class PairingKeys(val signPublicKey: ByteArray, val cryptPublicKey: ByteArray)

/** A known device as the device list shows it. */
data class DeviceSummary(
    val appInstanceId: String,
    val deviceName: String,
    val platformName: String,
    val appVersion: String,
    val addresses: List<WireHostInfo>,
    val port: Int,
    val connectState: ConnectionState?,
    val hasKey: Boolean,
)

/** Device names by app instance id, for "Synced from <device>". */
object DeviceNameRegistry {
    @JvmField @Volatile var names: Map<String, String> = emptyMap()
}

/** A network change starts a new connection check while sync is on. */
class ConnectionCallback(private val manager: SyncManager) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        if (AppCompanion.getContainer(manager.applicationContext).getSettings().preferences.getBoolean("syncEnabled", true))
            manager.scope.launch { manager.monitorConnections() }
    }
}

/** Watches the default network and hands its changes to [callback]. */
class NetworkMonitor(context: Context, callback: ConnectionCallback) {
    init {
        context.getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(callback)
    }
}
