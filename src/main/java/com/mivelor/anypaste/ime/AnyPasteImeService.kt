/*
 * Runs a keyboard that lists captured clipboard pastes in a Compose screen and puts the chosen one
 * into the focused field. The service is its own lifecycle, view-model and saved-state owner. It
 * sets its lifecycle to CREATED on create, STARTED when the input view is built or hidden, RESUMED
 * when shown, and DESTROYED on destroy. Showing the keyboard reloads the list, captures the
 * clipboard once and starts a one-second poll that captures and reloads again; hiding it cancels
 * the poll. Text-like items are committed as text, and images as rich content, with a clipboard
 * copy as fallback.
 */
package com.mivelor.anypaste.ime

import android.app.Dialog
import android.content.ClipDescription
import android.inputmethodservice.InputMethodService
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner

import com.mivelor.anypaste.R
import unnamed.AppCompanion
import unnamed.ClipEntry
import unnamed.ClipItem
import unnamed.ItemType
import unnamed.UriResolver
import unnamed.ViewMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The keyboard service. Compose-in-IME pattern: its own Lifecycle + SavedState + ViewModel stores. */
class AnyPasteImeService :
    InputMethodService(),
    LifecycleOwner,
    ViewModelStoreOwner,
    SavedStateRegistryOwner {

    /**
     * InputMethodService has no lifecycle of its own, so the callbacks below set each state by
     * hand.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    private val store = ViewModelStore()
    /**
     * Must be attached and restored while the lifecycle is still INITIALIZED, which is why
     * onCreate does this before moving to CREATED.
     */
    private val savedStateController = SavedStateRegistryController.create(this)

    override val lifecycle: Lifecycle get() = lifecycleRegistry
    override val viewModelStore: ViewModelStore get() = store
    override val savedStateRegistry: SavedStateRegistry get() = savedStateController.savedStateRegistry

    /**
     * The Main dispatcher keeps writes to Compose state on the UI thread. SupervisorJob lets one
     * failing refresh or poll fail without cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Lazy, so it is first fetched in onCreate, once the service context exists.
     */
    private val container by lazy { AppCompanion.getContainer(this) }

    /**
     * Compose snapshot state read inside setContent, so any write from a coroutine recomposes
     * ImeScreen.
     */
    private var items by mutableStateOf<List<ClipItem>>(emptyList())
    private var mode by mutableStateOf(ViewMode.LIST)
    /**
     * Message shown after an insert attempt; null hides it, and onDismissConfirmation resets it to
     * null.
     */
    private var confirmation by mutableStateOf<String?>(null)
    /**
     * Kept so the poll can be cancelled when the keyboard hides, or replaced when it shows again.
     */
    private var pollJob: Job? = null

    override fun onCreate() {
        // Restores with no saved bundle, so every service start begins with empty saved state.
        savedStateController.performAttach()
        savedStateController.performRestore(null)
        super.onCreate()
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        // Restores the last view mode; onModeChange below saves the enum name under the key
        // viewMode.
        mode = container.getSettings().viewMode
    }

    override fun onCreateInputView(): View {
        // Compose resolves the lifecycle/vmstore/savedstate owners through the view tree,
        // so they are also put on the decor view of the window hosting the IME view.
        attachOwnersToDecorView()

        val view = ComposeView(this).apply {
            setViewTreeLifecycleOwner(this@AnyPasteImeService)
            setViewTreeViewModelStoreOwner(this@AnyPasteImeService)
            setViewTreeSavedStateRegistryOwner(this@AnyPasteImeService)
            // Disposes the composition when the view leaves the window, so a newly created input
            // view starts a fresh one.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                AnyPasteTheme {
                    // Mode changes update the state at once and are also persisted, so the next
                    // onCreate reads them back.
                    ImeScreen(
                        items = items,
                        mode = mode,
                        confirmation = confirmation,
                        onModeChange = { newMode ->
                            mode = newMode
                            container.getSettings().preferences.edit { putString("viewMode", newMode.name) }
                        },
                        onInsert = { insert(it) },
                        onDismissConfirmation = { confirmation = null },
                        onSwitchKeyboard = { switchKeyboard(this@AnyPasteImeService) },
                    )
                }
            }
        }
        // STARTED once the view exists; RESUMED only follows in onStartInputView.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        Log.i("AnyPasteIme", "input view created")
        return view
    }

    // Always show the keyboard in place, never as a fullscreen extract view.
    override fun onEvaluateFullscreenMode(): Boolean = false
    override fun onEvaluateInputViewShown(): Boolean = true

    override fun onStartInputView(info: EditorInfo?, restarting: Boolean) {
        super.onStartInputView(info, restarting)
        // Re-attach the owners so the Compose view can still resolve them.
        attachOwnersToDecorView()
        // RESUMED while visible; onFinishInputView drops back to STARTED.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        Log.i("AnyPasteIme", "onStartInputView")
        // Both calls launch separate coroutines, so they can finish in either order. captureOnOpen
        // reloads again after capturing, so the list ends up including the current clip.
        refresh()
        captureOnOpen()
        startVisiblePoll()
    }

    override fun onFinishInputView(finishingInput: Boolean) {
        super.onFinishInputView(finishingInput)
        // Without this, the loop would keep reading the clipboard after the keyboard is hidden.
        pollJob?.cancel() // stop polling while not visible
        pollJob = null
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    override fun onDestroy() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        // Clears any view models created through this service as owner.
        store.clear()
        // Refresh, capture and poll work ends with the service.
        scope.cancel()
        super.onDestroy()
    }

    private fun attachOwnersToDecorView() {
        // The IME window is a Dialog; if any step of the chain is null, the tags are simply not
        // set.
        val dialog: Dialog? = window
        val dialogWindow: Window? = dialog?.window
        val decorView: View? = dialogWindow?.decorView
        if (decorView != null) {
            // These are the tag ids the androidx view-tree owner lookups read while walking up
            // from the ComposeView.
            decorView.setTag(R.id.view_tree_lifecycle_owner, this)
            decorView.setTag(R.id.view_tree_view_model_store_owner, this)
            decorView.setTag(R.id.view_tree_saved_state_registry_owner, this)
        }
    }

    private fun captureOnOpen() {
        scope.launch { container.getClipboardCapture().captureFromClipboard(); refresh() }
    }

    /** Poll loop that runs while the keyboard is visible. */
    private fun startVisiblePoll() {
        // Cancels the previous loop, so repeated onStartInputView calls never leave two loops
        // running.
        pollJob?.cancel()
        pollJob = scope.launch {
            while (true) {
                // Waiting first means the first poll pass comes one second after showing, and
                // cancelling ends the loop at this suspension point.
                delay(1000)
                container.getClipboardCapture().captureFromClipboard()
                // Reads filterType on every pass, so a changed filter shows within about a second.
                items = container.getRepository().getPastesOfType(container.getSettings().filterType)
            }
        }
    }

    private fun refresh() {
        scope.launch { items = container.getRepository().getPastesOfType(container.getSettings().filterType) }
    }

    private fun insert(data: ClipItem) {
        // Only images take the rich-content path; every other type is turned into plain text.
        when (data.type) {
            ItemType.IMAGE -> insertRichContent(data)
            else -> {
                // A null pasteAppearItem or a null conversion yields "", which commits nothing;
                // for example, a FILE item with keys a.txt and b.txt yields "a.txt b.txt".
                val text: String = data.pasteAppearItem?.let {
                    when (data.type) {
                        ItemType.TEXT -> it.text
                        ItemType.RTF -> it.rtf?.let { d -> ClipEntry.Companion.rtfToPlainText(d) }
                        ItemType.URL -> it.url
                        ItemType.IMAGE -> it.relativePathList.joinToString(" ")
                        ItemType.FILE -> it.fileInfoTreeMap.keys.joinToString(" ")
                        ItemType.COLOR -> it.colorHex()
                        ItemType.HTML -> it.html?.let { h -> ClipEntry.Companion.plainTextOf(h) }
                    }
                } ?: ""
                if (text.isNotEmpty()) {
                    // A position of 1 places the cursor just after the inserted text.
                    currentInputConnection?.commitText(text, 1)
                }
            }
        }
    }

    /** Commit image/gif rich content to the focused field via InputContentInfo. */
    private fun insertRichContent(data: ClipItem) {
        // A null uri skips straight to the clipboard fallback below.
        val uri = UriResolver.resolve(data, this)
        val conn = currentInputConnection
        val editorInfo = currentInputEditorInfo
        val mime = uri?.let { contentResolver.getType(it) } ?: "image/*"
        val supported = editorInfo?.let { info ->
            (info.contentMimeTypes ?: UriResolver.DEFAULT_MIME_TYPES).any { ClipDescription.compareMimeTypes(mime, it) }
        } == true
        if (uri != null && conn != null && editorInfo != null && supported) {
            // Labels the content with the first relative path, or with "image" if there is none.
            val desc = ClipDescription(data.pasteAppearItem?.relativePathList?.firstOrNull()?.toString() ?: "image", arrayOf(mime))
            val ci = InputContentInfo(uri, desc, null)
            // Grants the receiving app read access to the uri for this commit.
            val ok = conn.commitContent(ci, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, Bundle.EMPTY)
            // Returning here skips the clipboard fallback.
            if (ok) { confirmation = "Inserted"; return }
        }
        // If rich insert is impossible or refused, the item goes to the system clipboard for a
        // manual paste, and a failed write reports that instead.
        confirmation = if (container.getClipboardCapture().writeToClipboard(data)) "Copied! Paste anywhere" else "Couldn't insert that here"
    }
}
