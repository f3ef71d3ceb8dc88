package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.data.SyncDeviceEntity
import com.mivelor.anypaste.kit.WireSyncInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.max

/**
 * 기기 간 붙여넣기 동기화 조율자.
 *
 * 등록된 기기의 연결 상태를 확인하고, 새 붙여넣기를 가져오며,
 * 보류 중인 붙여넣기를 보낸다.
 */
class SyncManager(wrapper: ContextWrapper) {

    val applicationContext: Context = wrapper.applicationContext
    private val services: AppServices = AppCompanion.getContainer(applicationContext)
    /**
     * SupervisorJob keeps one failed launch from cancelling the other jobs in this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var monitorJob: Job? = null

    /** 기기/세션 캐시 */
    val deviceRepository: PeerKeyCache = PeerKeyCache(services.database.value as AppDatabase)
    private val syncInfoProvider: SyncInfoProvider = SyncInfoProvider(
        applicationContext,
        services.keyManager.value as KeyManager,
        deviceRepository,
        services.getRepository(),
        services.getSettings()
    )
    /** 수신 요청 라우터 */
    val router: SyncRouter = SyncRouter(syncInfoProvider)
    val server: SyncServer = SyncServer(router)
    /** 원격 기기 요청 클라이언트 */
    val client: SyncClient = SyncClient(syncInfoProvider)

    private val networkMonitor = NetworkMonitor(applicationContext, ConnectionCallback(this))

    // ── 상태 흐름 ──────────────────────────────────────────────

    private val _connectionChanged = MutableStateFlow<ConnectionState?>(null)
    /** 연결 상태 변경 이벤트 */
    val connectionChanged: StateFlow<ConnectionState?> = _connectionChanged.asStateFlow()

    /** The pairing in progress: the peer, its confirm code, and its keys once verified. */
    val pairingSession = MutableStateFlow<PeerSession?>(null)

    /** Keys of peers being paired, by app instance id, until the pairing is confirmed or cancelled. */
    val pairingKeys = java.util.concurrent.ConcurrentHashMap<String, PairingKeys>()

    /** The last pairing token issued for `/sync/trust`, or 0 when none is waiting to be used. */
    val pairingToken = MutableStateFlow(0)

    private val _devicesChanged = MutableStateFlow<List<DeviceSummary>>(emptyList())
    /** 기기 카드 목록 */
    val devicesChanged: StateFlow<List<DeviceSummary>> = _devicesChanged.asStateFlow()

    init {
        // 수신 붙여넣기 처리
        syncInfoProvider.pasteReceivedStep = ::onPasteReceived
        // Secure requests are checked and encrypted against the cached keys, so they are loaded first.
        scope.launch { deviceRepository.loadPeerKeys() }
        // A peer started pairing with us: its confirm code is shown here too, under the name its sync info gave
        syncInfoProvider.pairingRequestStep = { appInstanceId, code, timestamp -> publishDeviceList(); pairingSession.value = PeerSession(appInstanceId, DeviceNameRegistry.names[appInstanceId] ?: appInstanceId, code, timestamp, null, false, null) }
        // Paired: a pairing line for that peer goes, and the list shows it with its key
        syncInfoProvider.pairedStep = { appInstanceId ->
            if (pairingSession.value?.appInstanceId == appInstanceId) pairingSession.value = null
            publishDeviceList()
            scope.launch { deviceRepository.sessionAddresses[appInstanceId]?.let { pullNewPastes(it, appInstanceId) } }
        }
        syncInfoProvider.tokenStep = { pairingToken.value = it }
        syncInfoProvider.contactStep = { appInstanceId -> scope.launch { deviceRepository.sessionAddresses[appInstanceId]?.let { sendPendingPastes(it, appInstanceId) } } }
    }

    val deviceJobs = LinkedHashMap<String, Job>()

    // ── 주소 ────────────────────────────────────────────────────

    /** 마지막 세션 주소를 먼저 두고, 중복 없이 기기 주소 목록을 만든다. */
    fun getDeviceAddresses(entity: SyncDeviceEntity): List<String> {
        val manual = PeerKeyCache.hostInfos(entity).map { "${it.hostAddress}:${entity.port}" }
        // The session address goes first; distinct drops a manual entry equal to it, so "a:1" plus
        // ["a:1", "b:1"] gives ["a:1", "b:1"].
        return (listOfNotNull(deviceRepository.sessionAddresses[entity.appInstanceId]) + manual).distinct()
    }

    // ── 클립보드 동기화 ───────────────────────────────────────────

    /**
     * 저장된 커서 이후의 새 붙여넣기를 기기에서 가져온다.
     */
    suspend fun pullNewPastes(address: String, appInstanceId: String) {
        val settings = syncInfoProvider.settings
        val startCursor = settings.preferences.getLong("pullCursor:$appInstanceId", 0L)
        var cursor = startCursor
        // At most 20 items per call; later ones come on the next pull.
        val items = client.pullPasteBatch(address, appInstanceId, createTime = cursor, limit = 20)
        for (item in items) {
            val clip = item.paste
            if (clip.type.isFile) {
                val ok = pullFileBytes(address, appInstanceId, item)
                if (!ok) { Log.w("AnyPasteSyncMgr", "stopping at ${clip.id}: file bytes could not be pulled"); break }
            }
            onPasteReceived(clip)
            // The cursor moves only on items actually handed on; the pull stops at a file item
            // whose bytes failed, so the next pull starts with it. With start 5 and delivered seqs
            // 6 and 7, 7 is saved.
            cursor = max(cursor, clip.createTime)
        }
        // The preference is written only when the cursor moved forward.
        if (cursor > startCursor) {
            settings.preferences.edit().putLong("pullCursor:$appInstanceId", cursor).apply()
        }
    }

    /** 붙여넣기에 딸린 파일을 조각 단위로 가져와 기록한다. */
    suspend fun pullFileBytes(address: String, appInstanceId: String, envelope: PasteEnvelope): Boolean {
        val paste = envelope.paste
        val layout = ChunkLayout.forItem(paste) ?: return false
        // A negative file id means no file to fetch.
        if (envelope.fileId < 0L) return false
        val base = AppDatabase.cacheDirectory(syncInfoProvider.appContext)
        for (idx in 0 until layout.chunkCount) {
            // A missing chunk or a failed write fails the whole item.
            val bytes = client.pullFileChunk(address, appInstanceId, envelope.fileId, idx) ?: return false
            runCatching { layout.write(idx, bytes, base) }.getOrElse { return false }
        }
        return true
    }

    /**
     * 보류 중인 붙여넣기를 기기로 보내고, 실패하면 다시 보류 목록에 넣는다.
     */
    suspend fun sendPendingPastes(address: String, appInstanceId: String) {
        val pending = deviceRepository.pendingPastes[appInstanceId]?.run {
            // Snapshot and clear under the list's own lock, so pastes recorded while sending wait
            // for the next call and are not cleared unsent.
            synchronized(this) { toList().also { clear() } }
        } ?: return
        for ((index, paste) in pending.withIndex()) {
            val ok = client.pushPaste(address, appInstanceId, paste)
            // Sending stops at the first failure; that paste and the ones after it go back to the
            // front of the list, in their order.
            if (!ok) { deviceRepository.pendingPastes[appInstanceId]?.let { synchronized(it) { it.addAll(0, pending.drop(index)) } }; break }
        }
    }

    suspend fun registerDevice(card: WireSyncInfo, addr: String) {
        // Our own card is ignored so this device never lists itself.
        if (card.appInfo.appInstanceId == syncInfoProvider.settings.getOrCreateInstanceId()) return
        deviceRepository.saveSyncDevice(card, state = null)
        val id = card.appInfo.appInstanceId
        deviceRepository.sessionAddresses[id] = addr
        publishDeviceList()
    }

    // ── 수신 핸들러 ───────────────────────────────────────────────

    suspend fun onPasteReceived(clip: ClipItem) {
        // Pastes outside the capture settings are dropped before anything is saved.
        if (!syncInfoProvider.settings.getCaptureSettings().allows(clip.type, clip.size)) return
        when (services.getRepository().savePaste(clip)) {
            is IngestAccepted -> {
                services.getClipboardCapture().markReceived(clip)
                val cid = clip.appInstanceId
                val settings = syncInfoProvider.settings
                val cur = settings.preferences.getLong("pullCursor:$cid", 0L)
                // Taking the max keeps the cursor from moving backwards when pastes arrive out of
                // order. Stored 9 and seq 7 leaves 9.
                settings.preferences.edit().putLong("pullCursor:$cid", max(cur, clip.createTime)).apply()
            }
            is IngestRejected -> Unit
        }
    }

    // ── 편의 메서드 ───────────────────────────────────────────────

    fun launchPaste(clip: ClipItem) {
        if (clip.remote) return  // 핑퐁 방지
        // Queued for every paired device; sendPendingPastes delivers it on the next contact.
        scope.launch { for (device in deviceRepository.loadAllDevices()) if (deviceRepository.getPeerKey(device.appInstanceId) != null) deviceRepository.recordEvent(device.appInstanceId, clip) }
    }

    /**
     * 기기 카드 목록을 조립해 게시한다.
     */
    suspend fun publishDeviceList() {
        val devices = deviceRepository.loadAllDevices().map { entity ->
            DeviceSummary(
                appInstanceId = entity.appInstanceId,
                deviceName    = entity.deviceName,
                platformName  = entity.platformName,
                appVersion    = entity.appVersion,
                addresses     = PeerKeyCache.hostInfos(entity),
                port          = entity.port,
                connectState  = ConnectionState.fromCode(entity.connectState),
                hasKey        = deviceRepository.getPeerKey(entity.appInstanceId) != null
            )
        }
        _devicesChanged.value = devices
        // DeviceNameRegistry와 정합 유지
        DeviceNameRegistry.names = devices.associate { it.appInstanceId to it.deviceName }
    }

    // ── 연결 상태 모니터링 ─────────────────────────────────────────

    /** 각 기기의 주소를 확인해 연결 상태를 갱신하고, 연결되면 동기화한다. */
    suspend fun monitorConnections() {
        // Published first so the list shows stored states before the slow probes finish.
        publishDeviceList()
        val devices = deviceRepository.loadAllDevices()
        for (entity in devices) {
            val id = entity.appInstanceId
            val hasKeyForDevice = deviceRepository.getPeerKey(id) != null
            var connected = false
            for (addr in getDeviceAddresses(entity)) {
                val card = client.probeTelnet(addr, 2000L) ?: continue
                // 다른 기기가 응답한 주소는 건너뜀
                if (card.second != null && card.second != id) {
                    Log.i("AnyPasteSyncMgr", "address $addr now answers as ${card.second}, not $id")
                    continue
                }
                // Set for incompatible and unverified answers too, so the last-seen fallback below
                // does not overwrite those states.
                connected = true
                // Any first value other than 3 marks the device INCOMPATIBLE and stops trying its
                // other addresses.
                if (card.first.toInt() != 3) {
                    deviceRepository.updateConnectState(id, ConnectionState.INCOMPATIBLE)
                    break
                }
                // Stored before the key check, so getDeviceAddresses tries this address first next
                // time.
                deviceRepository.sessionAddresses[id] = addr
                if (!hasKeyForDevice) {
                    deviceRepository.updateConnectState(id, ConnectionState.UNVERIFIED)
                    break
                }
                client.sendHeartbeat(addr, id)
                deviceRepository.updateConnectState(id, ConnectionState.CONNECTED)
                pullNewPastes(addr, id)
                sendPendingPastes(addr, id)
                break
            }
            if (!connected) {
                // 최근에 연락이 있었으면 연결된 것으로 본다
                val lastSeen = deviceRepository.lastSeen[id] ?: 0L
                val stale = System.currentTimeMillis() - lastSeen
                // Silence counts as connected for 12 s after the last contact; a device never seen
                // uses 0, so it is always DISCONNECTED.
                val state = if (stale < 12_000) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
                deviceRepository.updateConnectState(id, state)
            }
        }
    }

    companion object {
        /**
         * Volatile so a write from one thread is seen by readers on others.
         */
        @Volatile var instance: SyncManager? = null

        fun getInstance(context: ContextWrapper): SyncManager =
            instance ?: synchronized(this) { instance ?: SyncManager(context).also { instance = it } }
    }
}
