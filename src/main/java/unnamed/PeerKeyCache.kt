/*
 * Keeps per-peer sync state, with device and key records stored through Room and in-memory maps
 * for session addresses, last-seen times, pending pastes and cached keys. Reads go through
 * performSuspending as read-only and without a transaction, while writes run inside a transaction.
 * getPeerKey reads through the peerKeys cache and fills it from the database on a miss.
 * loadPeerKeys fills the cache in bulk, savePeerKey writes first and then caches, and removePeer
 * deletes from both tables before clearing that id from the maps.
 */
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
	val sessionAddresses = ConcurrentHashMap<String, String>()
	/**
	 * Wall-clock milliseconds of the latest markSeen call for each id.
	 */
	val lastSeen = ConcurrentHashMap<String, Long>()
	/**
	 * Each id gets a list of at most 200 pastes, guarded by synchronizing on the list itself
	 * rather than on the map.
	 */
	val pendingPastes = ConcurrentHashMap<String, MutableList<ClipItem>>()
	val peerKeys = ConcurrentHashMap<String, PeerKeyEntity>()

	suspend fun loadAllDevices() = performSuspending(syncDeviceDao.database, true, false, QueryBlock(15))

	fun recordEvent(appInstanceId: String, paste: ClipItem) {
		// Kotlin's ConcurrentMap.getOrPut uses putIfAbsent, so callers racing on a new id end up
		// sharing one list.
		val list = pendingPastes.getOrPut(appInstanceId) { ArrayList() }
		synchronized(list) {
			// A paste counts as a duplicate when both hash and createTime match; duplicates are
			// dropped silently.
			if (list.none { existing -> existing.hash == paste.hash && existing.createTime == paste.createTime }) {
				list.add(paste)
				// Evicts the oldest entry, so the 201st distinct paste pushes out index 0 and the
				// size stays at 200.
				if (list.size > 200) { list.removeAt(0) }
			}
		}
	}

	suspend fun removePeer(appInstanceId: String) {
		performSuspending(syncDeviceDao.database, false, true, KeyQueryBlock(appInstanceId, 10))
		performSuspending(peerKeyDao.database, false, true, KeyQueryBlock(appInstanceId, 7))
		// The maps are cleared only after both deletes return, so a failing delete leaves the
		// cached state in place.
		peerKeys.remove(appInstanceId)
		sessionAddresses.remove(appInstanceId)
		pendingPastes.remove(appInstanceId)
	}

	fun markSeen(appInstanceId: String) { lastSeen[appInstanceId] = System.currentTimeMillis() }

	suspend fun updateConnectState(appInstanceId: String, state: ConnectionState) {
		performSuspending(syncDeviceDao.database, false, true, ConnectStateBlock(state.code, appInstanceId))
	}

	suspend fun savePeerKey(appInstanceId: String, signPublicKey: ByteArray, cryptPublicKey: ByteArray) {
		val entity = PeerKeyEntity(appInstanceId, signPublicKey, cryptPublicKey, System.currentTimeMillis())
		performSuspending(peerKeyDao.database, false, true, EntityWriteBlock(4, peerKeyDao, entity))
		// The cache is updated only after the database write returns.
		peerKeys[appInstanceId] = entity
	}

	suspend fun getPeerKey(appInstanceId: String): PeerKeyEntity? {
		val existing = peerKeys[appInstanceId]
		if (existing != null) return existing
		// A missing row returns null without caching anything, so the next call queries the
		// database again.
		val loaded = performSuspending(peerKeyDao.database, true, false, KeyQueryBlock(appInstanceId, 6)) as PeerKeyEntity? ?: return null
		peerKeys[appInstanceId] = loaded
		return loaded
	}

	suspend fun saveSyncDevice(syncInfo: WireSyncInfo, state: ConnectionState?) {
		val appInstanceId = syncInfo.appInfo.appInstanceId
		// Reads the existing row so that its allowSend, allowReceive and stored state carry over
		// into the rewritten record.
		val entity = performSuspending(syncDeviceDao.database, true, false, KeyQueryBlock(appInstanceId, 9)) as SyncDeviceEntity?
		var resolvedState = state
		val appVersion = syncInfo.appInfo.appVersion
		val userName = syncInfo.appInfo.userName
		val deviceId = syncInfo.endpointInfo.deviceId
		val deviceName = syncInfo.endpointInfo.deviceName
		val platformName = syncInfo.endpointInfo.platform.name
		val platformVersion = syncInfo.endpointInfo.platform.version
		val hostsJson = WireJson.codec.encodeToString(ListSerializer(WireHostInfo.serializer()), syncInfo.endpointInfo.hostInfoList)
		val port = syncInfo.endpointInfo.port
		// A device with no stored row starts with both send and receive set to 1.
		val allowSend = entity?.allowSend ?: 1
		val allowReceive = entity?.allowReceive ?: 1
		// An explicit state wins; otherwise the stored code goes through fromCode, and
		// DISCONNECTED is used when there is no row or fromCode yields null.
		if (resolvedState == null) {
			resolvedState = if (entity != null) {
				ConnectionState.fromCode(entity.connectState)
			} else { null }
			if (resolvedState == null) { resolvedState = ConnectionState.DISCONNECTED }
		}
		val connectState = resolvedState.code
		// The whole row is rebuilt from syncInfo, with the current time as its timestamp.
		val device = SyncDeviceEntity(appInstanceId, appVersion, userName, deviceId, deviceName, platformName, platformVersion, hostsJson, port, allowSend, allowReceive, connectState, System.currentTimeMillis())
		performSuspending(syncDeviceDao.database, false, true, EntityWriteBlock(14, syncDeviceDao, device))
	}

	/**
	 * Adds or overwrites cache entries; cached ids that have no row in the result are left as they
	 * are.
	 */
	suspend fun loadPeerKeys() { for (entity in performSuspending(peerKeyDao.database, true, false, ListQueryBlock(27)) as Iterable<PeerKeyEntity>) peerKeys[entity.appInstanceId] = entity }
}
