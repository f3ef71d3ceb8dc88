/*
 * Defines the paste model and its conversions. A ClipItem groups ClipEntry values under a type,
 * hash and size, and preview turns its first entry into a one-line label chosen by type.
 * ClipItemFactory builds entries for each kind, strips HTML and RTF to text, and parses an entry
 * back from JSON through WireJson. It also maps a stored PasteDataEntity row to a ClipItem,
 * falling back to TEXT for an unknown type and to an empty list for a missing collection. The
 * top-level helpers give SHA-256 dedup keys and null-tolerant reads of JSON primitives for the
 * parser.
 */
package unnamed

import com.mivelor.anypaste.data.PasteDataEntity
import java.security.MessageDigest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.buildJsonObject

/** The app's one JSON codec (wire messages, paste items, export files). */
object WireJson {
    /**
     * Unknown keys are skipped, so input with extra fields still decodes; encodeDefaults writes
     * default-valued fields as well.
     */
    @JvmField val codec: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
}

/** One paste: its first item ([pasteAppearItem]) and the rest ([pasteCollection]). */
data class ClipItem(
    @JvmField val appInstanceId: String,
    @JvmField val favorite: Boolean = false,
    @JvmField val pasteAppearItem: ClipEntry?,
    val pasteCollection: List<ClipEntry> = emptyList(),
    @JvmField val type: ItemType,
    val source: String? = null,
    val size: Long,
    val hash: String,
    val createTime: Long = System.currentTimeMillis(),
    val id: Long = 0,
    val pasteState: Int = 1,
    @JvmField val remote: Boolean = false,
) {
    /** The Java form of the defaults: `createTime` and the fields after it take their defaults. */
    constructor(appInstanceId: String, favorite: Boolean, pasteAppearItem: ClipEntry?, pasteCollection: List<ClipEntry>,
                type: ItemType, source: String?, size: Long, hash: String, createTime: Long, mask: Int) :
        this(appInstanceId, favorite, pasteAppearItem, pasteCollection, type, source, size, hash)

    /**
     * The first item comes first and is skipped when null; e.g. appear item A with collection [B,
     * C] gives [A, B, C].
     */
    fun allItems(): List<ClipEntry> = listOfNotNull(pasteAppearItem) + pasteCollection

    /** One line that shows the paste in a list. */
    fun preview(): String = pasteAppearItem?.let { e ->
        when (type) {
            // When a field read here is null, the branch yields null and orEmpty turns it into an
            // empty string; a null appear item gives an empty string the same way.
            ItemType.TEXT -> e.text
            // With a title: the title, two spaces, then the URL; without one, just the URL.
            ItemType.URL -> e.urlTitle?.let { "$it  ${e.url}" } ?: e.url
            ItemType.HTML -> e.html?.let { ClipEntry.Companion.plainTextOf(it) }
            // Files and images list the keys of fileInfoTreeMap, comma-separated, in the map's
            // iteration order.
            ItemType.FILE, ItemType.IMAGE -> e.fileInfoTreeMap.keys.joinToString(", ")
            ItemType.RTF -> e.rtf?.let { ClipEntry.Companion.rtfToPlainText(it) }
            ItemType.COLOR -> e.colorHex()
        }
    }.orEmpty()

    companion object {
        fun buildSummary(appInstanceId: String, source: String?, items: List<ClipEntry>): ClipItem? =
            SummaryBuilder.buildSummary(appInstanceId, source, items)

        // copy keeps every other field and only replaces the id.
        fun withId(clip: ClipItem, id: Long): ClipItem = clip.copy(id = id)
    }
}

/** A stored file of a file or image item. */
data class FileMetadata(val unsupported: Boolean, val size: Long, val checksum: String, val source: String?) {
    /**
     * source is written only when present, so a null source leaves the key out instead of writing
     * JSON null.
     */
    fun toJsonObject(): JsonObject = buildJsonObject {
        put("unsupported", unsupported)
        put("size", size)
        put("checksum", checksum)
        source?.let { put("source", it) }
    }
}

/** Builds [ClipEntry] items ([ClipEntry.Companion]) and [ClipItem]s from stored rows. */
class ClipItemFactory {
    /**
     * The dedup key is the SHA-256 of the UTF-8 text, and the size is the byte length, not the
     * character count: "é" counts as 2.
     */
    fun textEntry(text: String) = ClipEntry(ItemType.TEXT, emptyList<String>(), normalize(text), text.toByteArray().size.toLong(),
        text, null, null, null, null, 0, 0L, emptyMap<String, FileMetadata>(), emptyList<String>())

    fun urlEntry(url: String, title: String? = null) = ClipEntry(ItemType.URL, emptyList<String>(), normalize(url), url.toByteArray().size.toLong(),
        null, url, title, null, null, 0, 0L, emptyMap<String, FileMetadata>(), emptyList<String>())

    fun htmlEntry(type: ItemType, dedupKey: String, byteSize: Long, html: String) = ClipEntry(type, emptyList<String>(), dedupKey, byteSize,
        null, null, null, html, null, 0, 0L, emptyMap<String, FileMetadata>(), emptyList<String>())

    /**
     * The count field is the number of entries in files, not the length of paths.
     */
    fun fileEntry(type: ItemType, hash: String, size: Long, files: Map<String, FileMetadata>, paths: List<String>,
                  identifiers: List<String>) =
        ClipEntry(type, identifiers, hash, size, null, null, null, null, null, 0, files.size.toLong(), files, paths)

    /** The plain text of an HTML fragment. */
    fun plainTextOf(html: String): String =
        android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY).toString().trim()

    /** The text of an RTF document: groups such as font tables dropped, control words removed. */
    fun rtfToPlainText(rtf: String): String = rtf
        .replace(Regex("""\{\\\*?\\?(fonttbl|colortbl|stylesheet|info)[^{}]*(\{[^{}]*\}[^{}]*)*\}"""), "")
        .replace(Regex("""\\par[d]?\s?"""), "\n")
        .replace(Regex("""\\'([0-9a-fA-F]{2})""")) { it.groupValues[1].toInt(16).toChar().toString() }
        .replace(Regex("""\\[a-zA-Z]+-?\d* ?"""), "")
        .replace(Regex("[{}]"), "")
        .trim()

    /** Reads what [ClipEntry.toJson] wrote; null when it is not an item. */
    fun parse(text: String): ClipEntry? = runCatching {
        // Any parse or cast failure inside runCatching becomes null, so malformed text and a
        // non-object root both give null.
        val o = WireJson.codec.parseToJsonElement(text).jsonObject
        // A missing or unknown type returns null at once; a missing hash does the same below.
        val type = o["type"].stringOrNull()?.let { ItemType.fromSerialName(it) } ?: return null
        val files = (o["fileInfoTreeMap"] as? JsonObject)?.mapValues { (_, v) ->
            val f = v.jsonObject
            // Only a JSON literal true sets unsupported: a quoted "true" prints with its quotes,
            // and a missing value prints as null, so both give false. A missing size becomes 0 and
            // a missing checksum an empty string.
            FileMetadata(f["unsupported"].toString() == "true", f.longOrNull("size") ?: 0L,
                f["checksum"].stringOrNull().orEmpty(), f["source"].stringOrNull())
        } ?: emptyMap()
        // identifiers are stored as one comma-separated string with empty pieces dropped, so ""
        // gives [] and "a,,b" gives [a, b]. The URL title comes from extraInfo.title, and
        // relativePathList keeps only its string elements.
        ClipEntry(type, o["identifiers"].stringOrNull().orEmpty().split(',').filter { it.isNotEmpty() },
            o["hash"].stringOrNull() ?: return null, o.longOrNull("size") ?: 0L,
            o["text"].stringOrNull(), o["url"].stringOrNull(), (o["extraInfo"] as? JsonObject)?.get("title").stringOrNull(),
            o["html"].stringOrNull(), o["rtf"].stringOrNull(), o.intOrNull("color") ?: 0, o.longOrNull("count") ?: 0L,
            files, o["relativePathList"]?.jsonArray?.mapNotNull { it.stringOrNull() } ?: emptyList<String>())
    }.getOrNull()

    companion object {
        // Integer flags become true for any non-zero value. An unknown pasteType code falls back
        // to TEXT, and an appear item that does not parse becomes null.
        fun fromEntity(entity: PasteDataEntity): ClipItem = ClipItem(
            appInstanceId = entity.appInstanceId,
            favorite = entity.favorite != 0,
            pasteAppearItem = entity.pasteAppearItem?.let { ClipEntry.Companion.parse(it) },
            pasteCollection = PasteRepository.parseCollection(entity.pasteCollection) ?: emptyList(),
            type = ItemType.fromCode(entity.pasteType) ?: ItemType.TEXT,
            source = entity.source,
            size = entity.size,
            hash = entity.hash,
            createTime = entity.createTime,
            id = entity.id,
            pasteState = entity.pasteState,
            remote = entity.remote != 0,
        )
    }
}

/** SHA-256 of [bytes] as lowercase hex. */
fun digest(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** The dedup key of a text: the digest of its UTF-8 bytes. */
fun normalize(text: String): String = digest(text.toByteArray(Charsets.UTF_8))

/**
 * Only string primitives pass; a number, a boolean, JsonNull, an object or a missing key gives
 * null.
 */
fun JsonElement?.stringOrNull(): String? = (this as? JsonPrimitive)?.takeIf { it.isString }?.content

/**
 * Null when the key is absent, the value is not a primitive, or its content is not a valid Long; a
 * quoted "5" still reads as 5.
 */
fun JsonObject.longOrNull(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull

fun JsonObject.intOrNull(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
