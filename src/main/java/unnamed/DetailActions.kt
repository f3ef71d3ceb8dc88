package unnamed

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.mivelor.anypaste.data.TagEntity

/** What the detail panel of a paste does. */
interface ClipActions {
    fun toggleFavorite(item: ClipItem)
    fun copy(item: ClipItem)
    fun delete(item: ClipItem)
    fun setTag(item: ClipItem, tag: TagEntity, on: Boolean)
    fun addTag(item: ClipItem, name: String)
}

/** 0 toggles the favorite, 1 copies, 2 deletes; then [callback] runs. */
class ItemActionProducer(private val actions: ClipActions, private val item: ClipItem, private val callback: () -> Unit, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> actions.toggleFavorite(item)
            1 -> actions.copy(item)
            else -> actions.delete(item)
        }
        callback()
    }
}

/** A tag chip: sets the tag on the paste or takes it off. */
class TagToggleProducer(
    private val item: ClipItem,
    private val actions: ClipActions,
    private val tag: TagEntity,
    private val isSelected: Boolean,
    private val pasteTags: MutableState<List<TagEntity>>,
) : () -> Unit {
    override fun invoke() {
        actions.setTag(item, tag, !isSelected)
        pasteTags.value = if (isSelected) pasteTags.value.filter { it.id != tag.id } else pasteTags.value + tag
    }
}

/** "Add": a tag with the typed name, set on the paste; an empty name adds nothing. */
class AddTagProducer(private val item: ClipItem, private val actions: ClipActions, private val name: MutableState<String>, kind: Int) : () -> Unit {
    override fun invoke() {
        val typed = name.value.trim()
        if (typed.isEmpty()) return
        actions.addTag(item, typed)
        name.value = ""
    }
}

class NewTagInputHandler(private val name: MutableState<String>, kind: Int) : (String) -> Unit {
    override fun invoke(text: String) {
        name.value = text
    }
}

/** Share: the Android share sheet with the paste's text, or its file. */
class ShareProducer(kind: Int, private val context: Context, private val item: ClipItem) : () -> Unit {
    override fun invoke() {
        val send = Intent(Intent.ACTION_SEND)
        val uri = if (item.type.isFile) UriResolver.resolve(item, context) else null
        if (uri != null) {
            send.setType(context.contentResolver.getType(uri) ?: "*/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, item.preview())
        }
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
