package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.sync.SyncService
import java.io.File
import java.io.FileOutputStream

/**
 * Captures the system clipboard into the paste store, and hands clips back to the clipboard. Both
 * directions go through the same [ClipEntry] model; persisting goes through [PasteRepository].
 */
internal class ClipboardCapture(
  context: Context,
  private val repository: PasteRepository,
  private val settings: AppSettingsStore,
) {
  /**
   * The application context avoids keeping an activity alive through this object.
   */
  private val context = context.applicationContext
  private val clipboard =
    this.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
  /**
   * Volatile so a hash recorded on one thread is seen by a capture on another.
   */
  @Volatile private var lastCapturedHash: String? = null

  /**
   * Put the outbound clip on the system clipboard. Returns false if there is nothing to put or the
   * system refused.
   */
  fun writeToClipboard(clip: ClipItem): Boolean {
    val item =
      clip.pasteAppearItem?.let { entry ->
        when (entry.type) {
          ItemType.TEXT -> ClipData.newPlainText("AnyPaste", entry.text ?: "")
          ItemType.URL -> ClipData.newPlainText("AnyPaste", entry.url ?: "")
          ItemType.HTML -> {
            val html = entry.html ?: ""
            // The clip carries a plain-text rendering alongside the markup.
            ClipData.newHtmlText("AnyPaste", ClipEntry.Companion.plainTextOf(html), entry.html ?: "")
          }
          ItemType.IMAGE,
          ItemType.FILE -> UriResolver.resolve(clip, context)?.let { ClipData.newUri(context.contentResolver, "AnyPaste", it) }
          ItemType.RTF -> ClipData.newPlainText("AnyPaste", entry.rtf ?: "")
          ItemType.COLOR -> ClipData.newPlainText("AnyPaste", entry.colorHex())
        }
      } ?: return false
    return try {
      // Recorded before the write so the clipboard change it causes is not captured back as a new
      // paste.
      lastCapturedHash = clip.hash
      clipboard.setPrimaryClip(item)
      true
    } catch (e: Throwable) {
      android.util.Log.w("AnyPasteCapture", "clipboard write failed", e)
      false
    }
  }

  /**
   * Persist already-built [items] as one clip, subject to the capture policy. Returns the stored
   * clip, or null when nothing was stored.
   */
  suspend fun ingestItems(items: ItemCollection, origin: String): ClipItem? {
    if (items.isEmpty()) return null
    val clip = ClipItem.buildSummary(settings.getOrCreateInstanceId(), origin, items) ?: return null
    if (!settings.captureSettings.allows(clip.type, clip.size)) {
      android.util.Log.i(
        "AnyPasteCapture",
        "ingest refused by policy: ${clip.type} ${clip.size} bytes",
      )
      return null
    }
    return when (val ingestResult = repository.savePaste(clip)) {
      is IngestAccepted -> {
        // Marks the stored content so a later clipboard read of the same content is skipped.
        lastCapturedHash = clip.hash
        ClipItem.withId(clip, ingestResult.id).also { SyncService.processClipItem(it) }
      }
      is IngestRejected -> null
    }
  }

  /**
   * Read the system clipboard and persist it, unless it is the clip we last wrote or captured, or
   * the capture policy refuses it.
   */
  suspend fun captureFromClipboard(): ClipItem? {
    val items: List<ClipEntry> =
      try {
        readClipboardItems()
      } catch (t: Throwable) {
        android.util.Log.w("AnyPasteCapture", "clipboard read failed", t)
        return null
      }
    if (items.isEmpty()) return null
    val clip = ClipItem.buildSummary(settings.getOrCreateInstanceId(), null, items) ?: return null
    // Content last written or captured is skipped.
    if (clip.hash == lastCapturedHash) return null
    if (!settings.captureSettings.allows(clip.type, clip.size)) {
      android.util.Log.i(
        "AnyPasteCapture",
        "capture refused by policy: ${clip.type} ${clip.size} bytes",
      )
      // Refused content is remembered too, so it is not re-checked on every read until the
      // clipboard changes.
      lastCapturedHash = clip.hash
      return null
    }
    return when (val ingestResult = repository.savePaste(clip)) {
      is IngestAccepted -> {
        lastCapturedHash = clip.hash
        ClipItem.withId(clip, ingestResult.id).also { SyncService.processClipItem(it) }
      }
      is IngestRejected -> {
        // Rejected content is remembered for the same reason.
        lastCapturedHash = clip.hash
        null
      }
    }
  }

  /**
   * Read everything on the primary clip: text and/or rich HTML and/or file references. Empty text
   * (whitespace only) is dropped rather than captured.
   */
  private fun readClipboardItems(): List<ClipEntry> {
    val out = mutableListOf<ClipEntry>()
    if (!clipboard.hasPrimaryClip()) return out
    val clip = clipboard.primaryClip ?: return out
    if (clip.itemCount == 0) return out
    // Only the first item supplies HTML and text; every item is scanned for URIs.
    val item = clip.getItemAt(0)

    // File-backed items, one or many; they bundle into a single clip.
    val uris = buildList {
      for (index in 0 until clip.itemCount) {
        clip.getItemAt(index).uri?.let { add(it) }
      }
    }
    if (uris.isNotEmpty()) {
      buildEntries(uris)?.let { out.add(it) }
    }

    // Rich HTML alongside the same copy.
    val html = item.htmlText?.takeIf { it.isNotBlank() }
    if (html != null) {
      out.add(
        ClipEntry.Companion.htmlEntry(
          type = ItemType.HTML,
          dedupKey = normalize(html),
          byteSize = html.toByteArray().size.toLong(),
          html = html,
        )
      )
    }

    val text = item.text?.toString()
    if (!text.isNullOrBlank()) {
      val trimmed = text.trim()
      out.add(
        // A single URL keeps its dedicated type; everything else is a plain text clip.
        if (!trimmed.contains(' ') && !trimmed.contains('\n') &&
          (trimmed.startsWith("http://", ignoreCase = true) ||
            trimmed.startsWith("https://", ignoreCase = true))
        ) {
          // The URL is stored trimmed; plain text keeps its original whitespace.
          ClipEntry.Companion.urlEntry(text.trim())
        } else {
          ClipEntry.Companion.textEntry(text)
        }
      )
    }
    return out
  }

  /**
   * Copy the content behind [uris] into the app-private store and build a single file clip: an
   * [ItemType.IMAGE] entry when every item is an image, otherwise an [ItemType.FILE] entry.
   */
  fun buildEntries(uris: List<Uri>): ClipEntry? {
    val resolver = context.contentResolver
    val entries = mutableListOf<Triple<String, ByteArray, String>>()
    var allImages = true
    for (uri in uris) {
      val bytes =
        try {
          // An unreadable URI or empty content is skipped rather than failing the capture.
          resolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (_: Throwable) {
          null
        } ?: continue
      if (bytes.isEmpty()) continue

      val mime = resolver.getType(uri).orEmpty()
      // A missing MIME type counts as non-image, making the clip a FILE.
      if (!mime.startsWith("image/")) allImages = false

      // Keep the original name when the URI carries one with an extension, sanitised for disk;
      // otherwise generate one, numbered by its place so that names made in one millisecond differ.
      val original =
        uri.lastPathSegment
          ?.substringAfterLast('/')
          ?.takeIf { it.isNotBlank() && it.contains('.') }
      val name =
        if (original != null) {
          // Replaces \ / : * ? " < > | with underscores, so "a:b.png" becomes "a_b.png".
          java.util.regex.Pattern.compile("[\\\\/:*?\"<>|]").matcher(original).replaceAll("_")
        } else {
          // An unknown MIME type falls back to the "bin" extension.
          val extension =
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "bin"
          "clip-${System.currentTimeMillis()}-${entries.size}.$extension"
        }
      val checksum = digest(bytes)
      entries.add(Triple(name, bytes, checksum))
    }
    if (entries.isEmpty()) return null

    val type = if (allImages) ItemType.IMAGE else ItemType.FILE
    // One folder per combined digest of the files.
    val digest =
      normalize(
        entries.joinToString("") { it.third }
      )
    val dir = File(AppDatabase.cacheDirectory(context), digest)
    dir.mkdirs()
    val files = mutableMapOf<String, FileMetadata>()
    val names = mutableListOf<String>()
    var total = 0L
    for ((name, bytes, checksum) in entries) {
      val file = File(dir, name)
      FileOutputStream(file).use { it.write(bytes) }
      files[name] =
        FileMetadata(
          unsupported = false,
          size = bytes.size.toLong(),
          checksum = checksum,
          source = null,
        )
      // Names are relative to the cache directory, as "digest/name".
      names += "$digest/$name"
      total += bytes.size
    }
    return ClipEntry.Companion.fileEntry(type, digest, total, files, names, emptyList())
  }

  /** A paste that came from a peer: it is not captured back when it reaches the clipboard. */
  fun markReceived(clip: ClipItem) {
    lastCapturedHash = clip.hash
  }

  private companion object
}

/** The items of one paste, first item first. */
typealias ItemCollection = List<ClipEntry>
