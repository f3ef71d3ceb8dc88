package unnamed

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.mivelor.anypaste.data.AppDatabase
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A paste's stored file as a content Uri other apps can read (the FileProvider over the app's file folder). */
object UriResolver {
    /** The image types offered to an editor that names none. */
    val DEFAULT_MIME_TYPES = arrayOf("image/png", "image/gif", "image/jpeg", "image/webp")

    fun resolve(clip: ClipItem, context: Context): Uri? {
        val path = clip.pasteAppearItem?.relativePathList?.firstOrNull() as? String ?: return null
        val file = File(AppDatabase.cacheDirectory(context), path)
        return if (file.isFile) FileProvider.getUriForFile(context, context.packageName + ".files", file) else null
    }
}

/** The Quick Settings tile's click: captures the clipboard into the history and says what happened. */
class QuickCapture(private val context: Context, private val services: AppServices, completion: Continuation<*>?, kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val clip = services.getClipboardCapture().captureFromClipboard()
        Toast.makeText(context, if (clip != null) "Saved to AnyPaste" else "Nothing new to save", Toast.LENGTH_SHORT).show()
    }
}

/** Stores what was shared into the app (text with its subject, stream Uris) as one paste, then finishes. */
class ShareHandlingTask(
    private val services: AppServices,
    private val sourcePackage: String?,
    private val activity: Activity,
    private val uris: List<*>,
    private val text: String?,
    private val subject: String?,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val capture = services.getClipboardCapture()
        val files = uris.filterIsInstance<Uri>()
        val items = buildList {
            if (files.isNotEmpty()) withContext(Dispatchers.IO) { capture.buildEntries(files) }?.let { add(it) }
            val shared = text?.trim()
            if (!shared.isNullOrEmpty()) {
                val isUrl = !shared.contains(' ') && !shared.contains('\n') &&
                    (shared.startsWith("http://", true) || shared.startsWith("https://", true))
                add(if (isUrl) ClipEntry.Companion.urlEntry(shared, subject) else ClipEntry.Companion.textEntry(listOfNotNull(subject, text).joinToString("\n")))
            }
        }
        capture.ingestItems(items, sourcePackage.orEmpty())
        activity.finish()
    }
}
