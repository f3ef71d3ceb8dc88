/*
 * Enums and small value classes for paste kinds, view modes, device link states, and capture and
 * cleanup settings. ItemType and ConnectionState carry stored codes and look them up linearly,
 * returning null for an unknown value so the caller picks the fallback.
 */
package unnamed

/** The kind of a paste; ordinals are read by `when`/`switch` blocks, codes are stored. */
enum class ItemType(@JvmField val code: Int, @JvmField val serialName: String, private val title: String) {
    TEXT(0, "text", "Text"),
    URL(1, "url", "Link"),
    HTML(2, "html", "HTML"),
    FILE(3, "file", "File"),
    IMAGE(4, "image", "Image"),
    RTF(5, "rtf", "Rich text"),
    COLOR(6, "color", "Colour");

    /**
     * Files and images both count as file items; sharing checks this to send a URI instead of
     * text.
     */
    val isFile: Boolean get() = this == FILE || this == IMAGE

    fun label(): String = title

    companion object {
        @JvmField val ENTRIES = entries

        /**
         * Null for a code not in the table, e.g. 7.
         */
        fun fromCode(code: Int): ItemType? = entries.firstOrNull { it.code == code }

        fun fromSerialName(name: String): ItemType? = entries.firstOrNull { it.serialName == name }
    }
}

enum class ViewMode { LIST, GRID }

/** The link state of a paired device, stored as its code. */
enum class ConnectionState(@JvmField val code: Int) {
    DISCONNECTED(0), CONNECTED(1), UNVERIFIED(2), INCOMPATIBLE(3);

    companion object {
        fun fromCode(code: Int): ConnectionState? = entries.firstOrNull { it.code == code }
    }
}

class CaptureSettings(@JvmField val captureTypes: Set<ItemType>, @JvmField val maxBytes: Long) {
    /**
     * Both checks must pass. The size limit is inclusive, so maxBytes 100 allows a 100-byte paste.
     */
    fun allows(type: ItemType, size: Long): Boolean = type in captureTypes && size <= maxBytes

    companion object {
        /**
         * By default every item type is captured.
         */
        @JvmField val DEFAULT_TYPES: Set<ItemType> = ItemType.entries.toSet()
    }
}

class CleanupSettings(@JvmField val enabled: Boolean, @JvmField val maxAgeDays: Int, @JvmField val maxCount: Int)

sealed interface IngestResult
class IngestAccepted(val id: Long) : IngestResult
class IngestRejected(val id: Long) : IngestResult
