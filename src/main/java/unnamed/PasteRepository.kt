/*
 * Wraps the paste and tag DAOs so callers get ClipItem values instead of entities, with every
 * database call going through withTransaction on the DAO's own dispatcher. Reads pass the flags
 * (true, false) and writes pass (false, true), and a lookup and the write that follows it run as
 * separate transactions. savePaste is the single insert path: it deduplicates by hash and type and
 * builds the lowercase search text, and importPastes sends every decoded item through it. Export
 * and import share one JSON layout, and deleteOldPastes prunes the history by age and then by
 * count.
 */
package unnamed

import com.mivelor.anypaste.data.AppDatabase
import com.mivelor.anypaste.data.PasteDataEntity
import com.mivelor.anypaste.data.PasteTagEntity
import com.mivelor.anypaste.data.TagEntity
import java.util.Locale
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put

// 仓储：统一操作 paste/tag，并提供导入导出与清理能力。
class PasteRepository(database: AppDatabase) {
    private val pasteDao = database.getPasteDataDao()
    private val tagDao = database.getPasteTagDao()

    suspend fun getPaste(id: Long): ClipItem? {
        val entity = withTransaction(pasteDao.dispatcher, true, false) {
            pasteDao.getById(id)
        }
        return entity?.let { ClipItemFactory.fromEntity(it) }
    }

    suspend fun setFavorite(id: Long, favorite: Boolean) {
        withTransaction(pasteDao.dispatcher, false, true) { pasteDao.setFavorite(id, favorite) }
    }

    suspend fun deletePaste(id: Long) {
        withTransaction(pasteDao.dispatcher, false, true) { pasteDao.delete(id) }
    }

    suspend fun getAllTags(): List<TagEntity> = withTransaction(tagDao.dispatcher, true, false) { tagDao.getAll() }

    suspend fun getTagsForPaste(pasteId: Long): List<TagEntity> = withTransaction(tagDao.dispatcher, true, false) { tagDao.getForPaste(pasteId) }

    suspend fun getOrCreateTag(
        name: String
    ): TagEntity {
        // Trimming makes " work" and "work" resolve to the same tag. The lookup, the insert and
        // the re-read are three separate transactions.
        val tagName = name.trim()
        val existing = withTransaction(tagDao.dispatcher, true, false) {
            tagDao.getByName(tagName)
        }
        if (existing != null) {
            return existing
        }
        val tagId = withTransaction(tagDao.dispatcher, false, true) {
            tagDao.insert(
                TagEntity(
                    name = tagName,
                    createTime = System.currentTimeMillis()
                )
            )
        }
        val tag = withTransaction(tagDao.dispatcher, true, false) {
            tagDao.getByName(tagName)
        }
        // If the re-read finds nothing, a TagEntity is built from the insert's returned id with a
        // fresh timestamp, so its createTime can differ from the stored row.
        return tag ?: TagEntity(tagId, tagName, System.currentTimeMillis())
    }

    suspend fun exportPastes(): ByteArray {
        // Up to 100000 of the newest pastes are exported, each as one JSON object. pasteAppearItem
        // and source are left out when null, and the collection is nested as a JSON-encoded
        // string, which importPastes reads back.
        val items = getRecentPastes(100000)
            .map { paste ->
                buildJsonObject {
                    put("appInstanceId", paste.appInstanceId)
                    put("favorite", paste.favorite)
                    put("pasteCollection", encodeCollection(paste.pasteCollection))
                    put("pasteType", paste.type.code)
                    put("size", paste.size)
                    put("hash", paste.hash)
                    put("createTime", paste.createTime)
                    paste.pasteAppearItem?.let { put("pasteAppearItem", it.toJson()) }
                    paste.source?.let { put("source", it) }
                }
            }
        return pasteProtocolJson.encodeToString(JsonArray.serializer(), JsonArray(items))
            .toByteArray(Charsets.UTF_8)
    }

    suspend fun getRecentPastes(count: Int): List<ClipItem> =
        withTransaction(pasteDao.dispatcher, true, false) {
            pasteDao.getRecent(count)
        }.map { ClipItemFactory.fromEntity(it) }

    /** The history, newest first: pastes of [type], or of every type when it is null. */
    suspend fun getPastesOfType(type: ItemType?, limit: Int = 500): List<ClipItem> =
        if (type == null) getRecentPastes(limit)
        else withTransaction(pasteDao.dispatcher, true, false) {
            pasteDao.getByType(type.code, limit)
        }.map { ClipItemFactory.fromEntity(it) }

    /** Pastes made after [createTime], oldest first: what a peer pulls past its cursor. */
    suspend fun getPastesAfter(createTime: Long, limit: Int): List<ClipItem> =
        withTransaction(pasteDao.dispatcher, true, false) {
            pasteDao.getAfter(createTime, limit)
        }.map { ClipItemFactory.fromEntity(it) }

    suspend fun getPastesForTag(
        tagId: Long,
        limit: Int
    ): List<ClipItem> {
        // The limit is capped at 50, so 200 becomes 50 while 10 stays 10, and values below 50 pass
        // through unchanged.
        val safeLimit = limit.coerceAtMost(50)
        return withTransaction(pasteDao.dispatcher, true, false) {
            pasteDao.getByTag(tagId, safeLimit)
        }.map { ClipItemFactory.fromEntity(it) }
    }

    suspend fun importPastes(
        bytes: ByteArray,
        defaultInstanceId: String
    ): Int {
        // An undecodable payload, or valid JSON whose root is not an array, surfaces as
        // IllegalArgumentException with the original error as its cause.
        val root = try {
            val text = bytes.toString(Charsets.UTF_8)
            WireJson.codec.parseToJsonElement(text).jsonArray
        } catch (e: Throwable) {
            throw IllegalArgumentException("export file is not a JSON array", e)
        }
        var inserted = 0
        // Non-object items, items without a known pasteType, and items with neither an appear item
        // nor any collection entry are skipped without error. Missing fields default to
        // defaultInstanceId, not favorite, size 0, an empty hash and the current time.
        root.forEach { item ->
            val obj = item as? JsonObject ?: return@forEach
            val type = obj.intOrNull("pasteType")
                ?.let { ItemType.fromCode(it.toInt()) }
                ?: return@forEach
            val appear = obj["pasteAppearItem"].stringOrNull()
                ?.let { ClipEntry.Companion.parse(it) }
            // A collection string that fails to decode gives null here and therefore an empty
            // list.
            val collection = obj["pasteCollection"].stringOrNull()
                ?.let { parseCollection(it) }
                ?: emptyList()
            if (appear == null && collection.isEmpty()) return@forEach
            val paste = ClipItem(
                appInstanceId = obj["appInstanceId"].stringOrNull() ?: defaultInstanceId,
                favorite = (obj["favorite"] as? JsonPrimitive)?.booleanOrNull ?: false,
                pasteAppearItem = appear,
                pasteCollection = collection,
                type = type,
                source = obj["source"].stringOrNull(),
                size = obj.longOrNull("size") ?: 0L,
                hash = obj["hash"].stringOrNull().orEmpty(),
                createTime = obj.longOrNull("createTime") ?: System.currentTimeMillis()
            )
            // Only new rows are counted. A duplicate by hash and type returns IngestRejected after
            // touching the existing row, so re-importing the same file returns 0.
            if (savePaste(paste) is IngestAccepted) {
                inserted++
            }
        }
        return inserted
    }

    suspend fun deleteOldPastes(cleanup: CleanupSettings): Int {
        if (!cleanup.enabled) return 0
        // Days are converted at 86_400_000 ms each, so maxAgeDays 30 puts the cutoff 2_592_000_000
        // ms before now. Age pruning runs before count pruning.
        val cutoffTime = System.currentTimeMillis() - cleanup.maxAgeDays * 86_400_000L
        var total = withTransaction(pasteDao.dispatcher, false, true) {
            pasteDao.deleteOlderThan(cutoffTime)
        }
        // 数量仍超出上限时分批删除，最多 200 批。
        var batches = 0
        // The count is read outside withTransaction on every pass. Stopping when a batch deletes 0
        // rows keeps the loop from spinning while the count stays above maxCount with nothing left
        // to remove.
        while (pasteDao.count() > cleanup.maxCount) {
            if (batches++ >= 200) break
            val deleted = withTransaction(pasteDao.dispatcher, false, true) {
                pasteDao.deleteOldestBatch()
            }
            if (deleted == 0) break
            total += deleted
        }
        return total
    }

    suspend fun savePaste(paste: ClipItem): IngestResult {
        // A match on hash plus type code means no new row is written; the existing row only gets
        // its time touched to now.
        val existingId = withTransaction(pasteDao.dispatcher, true, false) {
            pasteDao.getIdByHash(paste.hash, paste.type.code)
        }
        if (existingId != null) {
            val now = System.currentTimeMillis()
            withTransaction(pasteDao.dispatcher, false, true) {
                pasteDao.touch(existingId, now)
            }
            return IngestRejected(existingId)
        }
        // 汇总各条目的可搜索文本，用于检索。
        val searchContent = paste.allItems()
            .mapNotNull { item ->
                when (item.type.ordinal) {
                    0 -> item.text
                    1 -> item.urlTitle?.let { "${item.url} $it" } ?: item.url
                    2 -> ClipEntry.Companion.plainTextOf(item.html ?: "")
                    3, 4 -> item.fileInfoTreeMap.keys.joinToString(" ")
                    5 -> null
                    6 -> item.colorHex()
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            .filter { it.isNotEmpty() }
            .joinToString(" ")
            .lowercase(Locale.ROOT)
        val entity = PasteDataEntity(
            id = 0L,
            appInstanceId = paste.appInstanceId,
            favorite = if (paste.favorite) 1 else 0,
            pasteAppearItem = paste.pasteAppearItem?.toJson(),
            pasteCollection = encodeCollection(paste.pasteCollection),
            pasteType = paste.type.code,
            source = paste.source,
            size = paste.size,
            hash = paste.hash,
            createTime = paste.createTime,
            pasteSearchContent = searchContent,
            pasteState = paste.pasteState,
            remote = if (paste.remote) 1 else 0
        )
        val id = withTransaction(pasteDao.dispatcher, false, true) {
            pasteDao.insert(entity)
        }
        return IngestAccepted(id)
    }

    suspend fun setPasteTag(
        pasteId: Long,
        tagId: Long,
        add: Boolean
    ) {
        // Adding inserts a link row for the pair, and removing deletes it by pasteId and tagId.
        if (add) {
            withTransaction(tagDao.dispatcher, false, true) {
                tagDao.insertPasteTag(
                    PasteTagEntity(pasteId = pasteId, tagId = tagId)
                )
            }
        } else {
            withTransaction(tagDao.dispatcher, false, true) {
                tagDao.deletePasteTag(pasteId, tagId)
            }
        }
    }

    companion object {
        /**
         * ignoreUnknownKeys lets decoding skip fields it does not know. This instance is used for
         * export and for collections, while importPastes parses the outer array with
         * WireJson.codec.
         */
        private val pasteProtocolJson: Json = Json { ignoreUnknownKeys = true }

        /**
         * The collection is a JSON array of strings, each string being one entry's own toJson
         * output, so every entry is encoded twice.
         */
        fun encodeCollection(items: List<ClipEntry>): String =
            pasteProtocolJson.encodeToString(
                ListSerializer(String.serializer()),
                items.map { it.toJson() }
            )

        fun parseCollection(text: String): List<ClipEntry>? =
            runCatching {
                // Any decode failure yields null; single items ClipEntry.Companion.parse rejects are
                // dropped.
                pasteProtocolJson.decodeFromString(ListSerializer(String.serializer()), text)
                    .mapNotNull { ClipEntry.Companion.parse(it) }
            }.getOrNull()
    }
}
