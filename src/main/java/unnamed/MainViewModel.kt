/*
 * Holds the main screen's Compose state and turns its controls into repository and sync calls.
 * Most actions go through the private launch, which runs the action and then refresh, so the state
 * is rebuilt from settings and the repository after each change instead of being edited in place.
 * Messages for the user travel as strings through eventHandler, and the sync switch reaches the
 * running activity through ActiveCheck.listener.
 */
package unnamed

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.mivelor.anypaste.data.TagEntity
import com.mivelor.anypaste.sync.SyncService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The main screen's state and what its controls do. */
class MainViewModel(application: Application) : AndroidViewModel(application), ClipActions {
    private val services = AppCompanion.getContainer(application)
    /**
     * A getter, so the repository is fetched from the container on every use.
     */
    private val repo get() = services.getRepository()
    val settings: AppSettingsStore get() = services.getSettings()
    val sync = SyncManager.getInstance(application)

    /** Messages for the user; the activity shows them. */
    @JvmField var eventHandler: ((Any?) -> Unit)? = null

    val pastes = mutableStateOf<List<ClipItem>>(emptyList())
    val selected = mutableStateOf<ClipItem?>(null)
    val allTags = mutableStateOf<List<TagEntity>>(emptyList())
    val pasteTags = mutableStateOf<List<TagEntity>>(emptyList())
    val newTagName = mutableStateOf("")
    val filter = mutableStateOf<ItemType?>(null)
    val viewMode = mutableStateOf(ViewMode.GRID)

    /** The task onResume runs: the history, the tags and the devices read again. */
    suspend fun refresh() {
        // Settings are read first so the query below uses the filter that setFilter saved.
        filter.value = settings.filterType
        viewMode.value = settings.viewMode
        pastes.value = repo.getPastesOfType(filter.value)
        allTags.value = repo.getAllTags()
        // The selection is swapped for the newly loaded row with the same id, or for null when
        // that row is gone or filtered out; in that case pasteTags keeps its old value.
        selected.value = selected.value?.let { s -> pastes.value.firstOrNull { it.id == s.id } }
        selected.value?.let { pasteTags.value = repo.getTagsForPaste(it.id) }
        sync.publishDeviceList()
    }

    /**
     * Runs block and then refresh on viewModelScope. If block throws, refresh is skipped and the
     * failure goes to the scope. Both stop when the view model is cleared.
     */
    private fun launch(block: suspend () -> Unit) = viewModelScope.launch {
        block()
        refresh()
    }

    fun select(item: ClipItem?) {
        selected.value = item
        newTagName.value = ""
        // The empty block only triggers refresh, which loads pasteTags for the new selection.
        launch {}
    }

    fun setFilter(type: ItemType?) {
        // refresh copies this setting back into filter, so the state is not set here.
        settings.filterType = type
        launch {}
    }

    fun setViewMode(mode: ViewMode) {
        // Shown at once without a refresh. The next refresh reloads viewMode from
        // settings.viewMode, so that getter must return what is stored under this key.
        settings.preferences.edit().putString("viewMode", mode.name).apply()
        viewMode.value = mode
    }

    override fun toggleFavorite(item: ClipItem) {
        // Flips the flag as the passed item holds it, not as the repository currently holds it.
        launch { repo.setFavorite(item.id, !item.favorite) }
    }

    override fun copy(item: ClipItem) {
        if (services.getClipboardCapture().writeToClipboard(item)) eventHandler?.invoke("Copied")
    }

    override fun delete(item: ClipItem) {
        selected.value = null
        launch { repo.deletePaste(item.id) }
    }

    override fun setTag(item: ClipItem, tag: TagEntity, on: Boolean) {
        launch { repo.setPasteTag(item.id, tag.id, on) }
    }

    override fun addTag(item: ClipItem, name: String) {
        launch { repo.setPasteTag(item.id, repo.getOrCreateTag(name).id, true) }
    }

    fun pair(host: String) = launch { sync.syncWithPeer(host.trim()) }

    fun confirmPairing() = launch { if (!sync.confirmPairing()) eventHandler?.invoke("Pairing failed") }

    fun cancelPairing() = launch { sync.cancelPairing() }

    fun removeDevice(appInstanceId: String) = launch { sync.removeDevice(appInstanceId) }

    fun setSyncEnabled(on: Boolean) {
        settings.preferences.edit().putBoolean("syncEnabled", on).apply()
        // ConnectionCallback reads the same key with true as its default.
        ActiveCheck.listener?.invoke(on)
    }

    fun export(uri: Uri) = launch {
        getApplication<Application>().contentResolver.openOutputStream(uri)?.use { it.write(repo.exportPastes()) }
        eventHandler?.invoke("Exported")
    }

    fun import(uri: Uri) = launch {
        // return@launch leaves only the block, so refresh still runs when the Uri cannot be
        // opened.
        val bytes = getApplication<Application>().contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return@launch
        // Any exception from the import becomes -1 and is reported as a wrong file.
        val count = runCatching { repo.importPastes(bytes, settings.orCreateInstanceId) }.getOrElse { -1 }
        eventHandler?.invoke(if (count < 0) "Not an export file" else "Imported $count pastes")
    }

    fun runCleanup() = launch { eventHandler?.invoke("Deleted ${repo.deleteOldPastes(settings.cleanupSettings)} pastes") }
}

/** The view model task onResume launches: kind 1 reads the screen's data again. */
class ViewModelTask(private val viewModel: MainViewModel, completion: Continuation<*>?, kind: Int) : suspend (CoroutineScope) -> Unit {
    /**
     * Ignores scope, completion and kind; it only awaits refresh.
     */
    override suspend fun invoke(scope: CoroutineScope) = viewModel.refresh()
}

/** The view model's store (1), factory (0) and creation extras (2) of [activity]. */
class ActivityViewModelLambda(private val activity: ComponentActivity, private val kind: Int) : () -> Any {
    /**
     * Any kind other than 0 and 1 yields the creation extras.
     */
    override fun invoke(): Any = when (kind) {
        0 -> activity.defaultViewModelProviderFactory
        1 -> activity.viewModelStore
        else -> activity.defaultViewModelCreationExtras
    }
}

/** Reaches the running screen: 0 shows a message, 1 starts or stops the sync service as the setting turns. */
class ActivityCallback(private val activity: ComponentActivity, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Kind 0 shows value as a toast. Any other kind starts the service for true and stops it
        // for false, null or anything else.
        if (kind == 0) Toast.makeText(activity, value.toString(), Toast.LENGTH_SHORT).show()
        else if (value == true) activity.startForegroundService(Intent(activity, SyncService::class.java))
        else activity.stopService(Intent(activity, SyncService::class.java))
    }
}

/** Where the sync switch is heard while the main screen runs. */
object ActiveCheck {
    /**
     * Null while no screen has set it; setSyncEnabled then only saves the setting.
     */
    @JvmField var listener: ((Any?) -> Unit)? = null
}

class PermissionResultCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        Log.i("AnyPaste", "notification permission granted: $result")
    }
}
