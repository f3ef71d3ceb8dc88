package unnamed

import androidx.room.util.performSuspending
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.data.PeerKeyEntity
import com.mivelor.anypaste.data.SyncDeviceEntity
import com.mivelor.anypaste.kit.WireHostInfo
import com.mivelor.anypaste.kit.WireSyncInfo
import java.util.ArrayList
import kotlinx.serialization.builtins.ListSerializer
import java.util.concurrent.ConcurrentHashMap

class PeerKeyCache(database: AppDatabase) {
	companion object {
		/** The addresses a device last announced; none when its stored list can't be read. */
		fun hostInfos(entity: SyncDeviceEntity): List<WireHostInfo> =
			runCatching { WireJson.codec.decodeFromString(ListSerializer(WireHostInfo.serializer()), entity.hostInfoJSON) }.getOrDefault(emptyList())
	}

	val syncDeviceDao = database.getSyncDeviceDao()
	val peerKeyDao = database.getPeerKeyDao()
	val sessions = ConcurrentHashMap<String, String>()
	val lastSeen = ConcurrentHashMap<String, Long>()
	val listeners = ConcurrentHashMap<String, MutableList<ClipItem>>()
	val peerKeys = ConcurrentHashMap<String, PeerKeyEntity>()

	suspend fun loadAllDevices() = performSuspending(syncDeviceDao.database, true, false, QueryBlock(15))

	fun recordEvent(s: String, event: ClipItem) {
		// The map is concurrent but each list is a plain ArrayList, so every change to a list
		// locks on that list.
		val list = listeners.getOrPut(s) { ArrayList() }
		synchronized(list) {
			// An event with the same key and stamp is dropped. The list holds at most 200 entries,
			// and the oldest is evicted first.
			if (list.none { existing -> existing.hash == event.hash && existing.createTime == event.createTime }) {
				list.add(event)
				if (list.size > 200) { list.removeAt(0) }
			}
		}
	}

	suspend fun removePeer(s: String) {
		// Database rows are deleted before the in-memory maps are cleared, so a failed delete
		// leaves the caches untouched.
		performSuspending(syncDeviceDao.database, false, true, KeyQueryBlock(s, 10))
		performSuspending(peerKeyDao.database, false, true, KeyQueryBlock(s, 7))
		peerKeys.remove(s)
		sessions.remove(s)
		listeners.remove(s)
	}

	fun markSeen(s: String) { lastSeen[s] = System.currentTimeMillis() }

	suspend fun updateConnectState(s: String, state: ConnectionState) {
		performSuspending(syncDeviceDao.database, false, true, ConnectStateBlock(state.code, s))
	}

	suspend fun savePeerKey(s: String, firstKey: ByteArray, secondKey: ByteArray) {
		val entity = PeerKeyEntity(s, firstKey, secondKey, System.currentTimeMillis())
		// The cache is updated only after the write returns, so it never holds a key that failed
		// to persist.
		performSuspending(peerKeyDao.database, false, true, EntityWriteBlock(4, peerKeyDao, entity))
		peerKeys[s] = entity
	}

	suspend fun getPeerKey(s: String): PeerKeyEntity? {
		val existing = peerKeys[s]
		if (existing != null) return existing
		// A missing key is not cached, so each later call queries the database again.
		val loaded = performSuspending(peerKeyDao.database, true, false, KeyQueryBlock(s, 6)) as PeerKeyEntity? ?: return null
		peerKeys[s] = loaded
		return loaded
	}

	suspend fun saveSyncDevice(info: WireSyncInfo, state: ConnectionState?) {
		val appInstanceId = info.appInfo.appInstanceId
		val entity = performSuspending(syncDeviceDao.database, true, false, KeyQueryBlock(appInstanceId, 9)) as SyncDeviceEntity?
		val syncInfo = info
		var resolvedState = state
		val appVersion = syncInfo.appInfo.appVersion
		val userName = syncInfo.appInfo.userName
		val deviceId = syncInfo.endpointInfo.deviceId
		val deviceName = syncInfo.endpointInfo.deviceName
		val name = syncInfo.endpointInfo.platform.name
		val version = syncInfo.endpointInfo.platform.version
		val serializer = WireHostInfo.Companion.serializer()
		val hostsJson = WireJson.codec.encodeToString(ListSerializer(serializer), syncInfo.endpointInfo.hostInfoList)
		val port = syncInfo.endpointInfo.port
		// Send and receive permissions from an existing row are kept. A new device gets 1 for
		// both.
		val allowSend = entity?.allowSend ?: 1
		val allowReceive = entity?.allowReceive ?: 1
		// Precedence is the explicit state, then the stored code, then DISCONNECTED, which also
		// covers an unknown stored code.
		if (resolvedState == null) {
			resolvedState = if (entity != null) {
				ConnectionState.fromCode(entity.connectState)
			} else { null }
			if (resolvedState == null) { resolvedState = ConnectionState.DISCONNECTED }
		}
		val connectState = resolvedState.code
		val currentTimeMillis = System.currentTimeMillis()
		val device = SyncDeviceEntity(appInstanceId, appVersion, userName, deviceId, deviceName, name, version, hostsJson, port, allowSend, allowReceive, connectState, currentTimeMillis)
		performSuspending(syncDeviceDao.database, false, true, EntityWriteBlock(14, syncDeviceDao, device))
	}

	/**
	 * Entries are keyed by appInstanceId and overwrite any cached entry with the same id.
	 */
	suspend fun loadPeerKeys() { for (entity in performSuspending(peerKeyDao.database, true, false, ListQueryBlock(27)) as Iterable<PeerKeyEntity>) peerKeys[entity.appInstanceId] = entity }
}
