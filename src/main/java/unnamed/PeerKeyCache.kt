package unnamed

import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.data.PeerKeyEntity
import com.mivelor.anypaste.data.SyncDeviceEntity
import com.mivelor.anypaste.kit.WireHostInfo
import com.mivelor.anypaste.kit.WireSyncInfo
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class PeerKeyCache(database: AppDatabase) {
	companion object {}

	val syncDeviceDao = database.syncDeviceDao()
	val peerKeyDao = database.peerKeyDao()
	val sessions = ConcurrentHashMap<String, Any>()
	val lastSeen = ConcurrentHashMap<String, Long>()
	val listeners = ConcurrentHashMap<String, MutableList<PeerEvent>>()
	val peerKeys = ConcurrentHashMap<String, PeerKeyEntity>()

	suspend fun loadAllDevices() = DatabaseCalls.perform(QueryBlock(15), syncDeviceDao.database, true, false)

	fun recordEvent(s: String, event: PeerEvent) {
		// The map is concurrent but each list is a plain ArrayList, so every change to a list
		// locks on that list.
		val list = listeners.getOrPut(s) { ArrayList() }
		synchronized(list) {
			// An event with the same key and stamp is dropped. The list holds at most 200 entries,
			// and the oldest is evicted first.
			if (list.none { existing -> existing.key == event.key && existing.stamp == event.stamp }) {
				list.add(event)
				if (list.size > 200) { list.removeAt(0) }
			}
		}
	}

	suspend fun removePeer(s: String) {
		// Database rows are deleted before the in-memory maps are cleared, so a failed delete
		// leaves the caches untouched.
		DatabaseCalls.perform(KeyQueryBlock(s, 10), syncDeviceDao.database, false, true)
		DatabaseCalls.perform(KeyQueryBlock(s, 7), peerKeyDao.database, false, true)
		peerKeys.remove(s)
		sessions.remove(s)
		listeners.remove(s)
	}

	fun markSeen(s: String) { lastSeen[s] = System.currentTimeMillis() }

	suspend fun updateConnectState(s: String, state: ConnectionState) {
		DatabaseCalls.perform(ConnectStateBlock(state.code, s), syncDeviceDao.database, false, true)
	}

	suspend fun savePeerKey(s: String, firstKey: ByteArray, secondKey: ByteArray) {
		val entity = PeerKeyEntity(s, firstKey, secondKey, System.currentTimeMillis())
		// The cache is updated only after the write returns, so it never holds a key that failed
		// to persist.
		DatabaseCalls.perform(EntityWriteBlock(4, peerKeyDao, entity), peerKeyDao.database, false, true)
		peerKeys[s] = entity
	}

	suspend fun getPeerKey(s: String): PeerKeyEntity? {
		val existing = peerKeys[s]
		if (existing != null) return existing
		// A missing key is not cached, so each later call queries the database again.
		val loaded = DatabaseCalls.perform(KeyQueryBlock(s, 6), peerKeyDao.database, true, false) as PeerKeyEntity? ?: return null
		peerKeys[s] = loaded
		return loaded
	}

	suspend fun saveSyncDevice(info: WireSyncInfo, state: ConnectionState?) {
		val appInstanceId = info.appInfo.appInstanceId
		val entity = DatabaseCalls.perform(KeyQueryBlock(appInstanceId, 9), syncDeviceDao.database, true, false) as SyncDeviceEntity?
		val syncInfo = info
		var resolvedState = state
		val appVersion = syncInfo.appInfo.appVersion
		val userName = syncInfo.appInfo.userName
		val deviceId = syncInfo.endpointInfo.deviceId
		val deviceName = syncInfo.endpointInfo.deviceName
		val name = syncInfo.endpointInfo.platform.name
		val version = syncInfo.endpointInfo.platform.version
		val serializer = WireHostInfo.Companion.serializer()
		val hostsJson = JsonCodec.json.encode(ElementListSerializer(serializer, 0), syncInfo.endpointInfo.hostInfoList)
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
		DatabaseCalls.perform(EntityWriteBlock(14, syncDeviceDao, device), syncDeviceDao.database, false, true)
	}

	/**
	 * Entries are keyed by appInstanceId and overwrite any cached entry with the same id.
	 */
	suspend fun loadPeerKeys() { for (entity in DatabaseCalls.perform(ListQueryBlock(27), peerKeyDao.database, true, false) as Iterable<PeerKeyEntity>) peerKeys[entity.appInstanceId] = entity }
}
