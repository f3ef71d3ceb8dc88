/*
 * Builds the main activity screen as one lazy column. In order it holds a header with type filters
 * and the view toggle, the open paste's detail when one is selected, the history in rows of one or
 * two cells, the device list with pairing, and the settings panel. State is read straight from
 * MainViewModel and its sync and settings objects, and every action goes back to them. Settings
 * keeps editable copies in remembered state: text fields take effect only when their Save button
 * is pressed, while switches and checkboxes write through at once.
 */
package unnamed

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** The main screen: history, the open paste, devices and pairing, settings. */
@Composable
fun MainScreen(vm: MainViewModel) {
    MaterialTheme(colorScheme = lightColorScheme()) {
        Surface(Modifier.fillMaxSize()) {
            LazyColumn(Modifier.padding(8.dp)) {
                item { HistoryHeader(vm) }
                // The detail item exists only while a paste is selected, so closing it removes the
                // item from the list.
                vm.selected.value?.let { item { Detail(vm, it) } }
                // The grid groups pastes in pairs with chunked, so five pastes make rows of 2, 2
                // and 1. The lone Box in the last row fills the whole width because its weight is
                // the only one.
                val cells = if (vm.viewMode.value == ViewMode.GRID) 2 else 1
                items(vm.pastes.value.chunked(cells)) { row ->
                    Row {
                        for (paste in row) Box(Modifier.weight(1f)) {
                            // The content function is called directly with the current composer;
                            // tapping selects this paste, which opens the detail item above.
                            ContentLambda(paste, vm.viewMode.value, true, false, null, null, { vm.select(paste) }, null, null, null, null, 0, 0, 0)
                                .invoke(currentComposer, 0)
                        }
                    }
                }
                item { Devices(vm) }
                item { Settings(vm) }
            }
        }
    }
}

@Composable
private fun HistoryHeader(vm: MainViewModel) {
    Text("AnyPaste", style = MaterialTheme.typography.titleLarge)
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        // The active filter is shown in brackets, e.g. "[All]" when no type is selected.
        TextButton({ vm.setFilter(null) }) { Text(if (vm.filter.value == null) "[All]" else "All") }
        for (type in ItemType.entries) {
            TextButton({ vm.setFilter(type) }) { Text(if (vm.filter.value == type) "[${type.label()}]" else type.label()) }
        }
    }
    val mode = vm.viewMode.value
    TextButton({ vm.setViewMode(if (mode == ViewMode.GRID) ViewMode.LIST else ViewMode.GRID) }) {
        Text(if (mode == ViewMode.GRID) "Show as list" else "Show as grid")
    }
}

@Composable
private fun Detail(vm: MainViewModel, paste: ClipItem) {
    val context = LocalContext.current
    Column {
        TextButton({ vm.select(null) }) { Text("Close") }
        Box {
            // The detail content is invoked directly inside the Box with the current composer.
            ClipItemDetailContent(paste, Palette.ACCENT, vm, {}, vm.allTags, vm.pasteTags, vm.newTagName, context)
                .invoke(this, currentComposer, 0)
        }
    }
}

@Composable
private fun Devices(vm: MainViewModel) {
    // Each flow is collected as Compose state, so a change to the devices, the session or the
    // token recomposes this section.
    val devices by vm.sync.devicesChanged.collectAsState()
    val session by vm.sync.pairingSession.collectAsState()
    val token by vm.sync.pairingToken.collectAsState()
    // The typed address lives only in composition and is not cleared after Pair.
    var host by remember { mutableStateOf("") }
    Text("Devices", style = MaterialTheme.typography.titleMedium)
    for (d in devices) {
        Row {
            Column(Modifier.weight(1f)) {
                Text("${d.deviceName} (${d.platformName})")
                // A device without a state shows DISCONNECTED; every address is shown with the
                // device's one port.
                Text("${d.addresses.joinToString { "${it.hostAddress}:${d.port}" }} · ${d.connectState ?: ConnectionState.DISCONNECTED}" +
                    if (d.hasKey) " · key held" else " · no key")
            }
            TextButton({ vm.removeDevice(d.appInstanceId) }) { Text("Remove") }
        }
    }
    Row {
        OutlinedTextField(host, { host = it }, Modifier.weight(1f), label = { Text("address:port") }, singleLine = true)
        TextButton({ vm.pair(host) }) { Text("Pair") }
    }
    // A token of 0 shows nothing; any other value is zero-padded to six digits, e.g. 42 shows as
    // 000042.
    if (token != 0) Text("Pairing token: ${"%06d".format(token)}")
    session?.let { s ->
        Text("Pairing with ${s.deviceName}: confirm code ${"%06d".format(s.confirmCode)}")
        Row {
            // Confirm appears only when the session has a host; Cancel is always offered.
            if (s.host != null) TextButton({ vm.confirmPairing() }) { Text("Confirm") }
            TextButton({ vm.cancelPairing() }) { Text("Cancel") }
        }
    }
}

@Composable
private fun Settings(vm: MainViewModel) {
    val settings = vm.settings
    // Saved values are read once, when this item first composes; changes made elsewhere show only
    // after it leaves and re-enters composition.
    var name by remember { mutableStateOf(settings.preferences.getString("deviceNameOverride", "").orEmpty()) }
    var sync by remember { mutableStateOf(settings.preferences.getBoolean("syncEnabled", true)) }
    var capture by remember { mutableStateOf(settings.captureSettings) }
    var maxBytes by remember { mutableStateOf(capture.maxBytes.toString()) }
    var cleanup by remember { mutableStateOf(settings.cleanupSettings) }
    var age by remember { mutableStateOf(cleanup.maxAgeDays.toString()) }
    var count by remember { mutableStateOf(cleanup.maxCount.toString()) }
    // A cancelled picker returns null, and then nothing is exported or imported.
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { it?.let(vm::export) }
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { it?.let(vm::import) }
    Text("Settings", style = MaterialTheme.typography.titleMedium)
    Row {
        OutlinedTextField(name, { name = it }, Modifier.weight(1f), label = { Text("Device name") }, singleLine = true)
        TextButton({ settings.setDeviceNameOverride(name) }) { Text("Save name") }
    }
    Row {
        Text("Sync", Modifier.weight(1f))
        Switch(sync, { sync = it; vm.setSyncEnabled(it) })
    }
    Text("Capture")
    for (type in ItemType.entries) Row {
        Checkbox(type in capture.captureTypes, { on ->
            capture = CaptureSettings(if (on) capture.captureTypes + type else capture.captureTypes - type, capture.maxBytes)
            settings.captureSettings = capture
        })
        Text("Capture ${type.label()}")
    }
    Row {
        OutlinedTextField(maxBytes, { maxBytes = it }, Modifier.weight(1f), label = { Text("Max bytes") }, singleLine = true)
        // Non-numeric input is ignored: toLongOrNull gives null and the saved limit stays.
        TextButton({ maxBytes.toLongOrNull()?.let { capture = CaptureSettings(capture.captureTypes, it); settings.captureSettings = capture } }) { Text("Save limit") }
    }
    Row {
        Text("Cleanup", Modifier.weight(1f))
        Switch(cleanup.enabled, { cleanup = CleanupSettings(it, cleanup.maxAgeDays, cleanup.maxCount); settings.cleanupSettings = cleanup })
    }
    Row {
        OutlinedTextField(age, { age = it }, Modifier.weight(1f), label = { Text("Max age (days)") }, singleLine = true)
        OutlinedTextField(count, { count = it }, Modifier.weight(1f), label = { Text("Max count") }, singleLine = true)
        TextButton({
            // A field that does not parse keeps its old value, e.g. age "abc" with count "50"
            // changes only the count.
            cleanup = CleanupSettings(cleanup.enabled, age.toIntOrNull() ?: cleanup.maxAgeDays, count.toIntOrNull() ?: cleanup.maxCount)
            settings.cleanupSettings = cleanup
        }) { Text("Save cleanup") }
    }
    Row {
        // The name is only a suggestion; the user picks where the file goes.
        TextButton({ exporter.launch("anypaste-history.json") }) { Text("Export") }
        TextButton({ importer.launch(arrayOf("application/json", "*/*")) }) { Text("Import") }
        TextButton({ vm.runCleanup() }) { Text("Run cleanup") }
    }
}
