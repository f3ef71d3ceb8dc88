/*
 * Room data access written by hand over SQLiteConnection. Small helpers prepare a statement, bind
 * positional arguments, step through the rows, and map each row to an entity with a row function.
 * PasteDataDao and PasteTagDao run every query through read (a reader connection) or write (the
 * writer connection in a transaction), so callers suspend. DaoFactory picks a DAO by number. The
 * Block classes are numbered SQL functions over a connection for sync devices and peer keys.
 * EntityWriteBlock replaces a row by deleting it and then inserting the entity.
 */
package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.room.util.getTotalChangedRows
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.mivelor.anypaste.data.AppDatabase_Impl
import com.mivelor.anypaste.data.PasteDataEntity
import com.mivelor.anypaste.data.PasteTagEntity
import com.mivelor.anypaste.data.PeerKeyEntity
import com.mivelor.anypaste.data.SyncDeviceEntity
import com.mivelor.anypaste.data.TagEntity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds DAO number [kind] of [db]: 0 paste_data, 1 peer_key, 2 sync_device, 3 tag and paste_tag. */
class DaoFactory<T>(private val db: AppDatabase_Impl, private val kind: Int) : () -> T {
    /**
     * The cast is unchecked, so a wrong T only fails where the result is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        0 -> PasteDataDao(db)
        1 -> PeerKeyDao(db)
        2 -> SyncDeviceDao(db)
        else -> PasteTagDao(db)
    } as T
}

/** Runs a DAO call off the main thread; the DAO call opens its own reader or writer connection. */
internal suspend fun <R> withTransaction(dispatcher: CoroutineDispatcher, readOnly: Boolean, write: Boolean, block: suspend () -> R): R =
    withContext(dispatcher) { block() }

/** A DAO call on a reader connection. */
internal suspend fun <R> RoomDatabase.read(block: (SQLiteConnection) -> R) = performSuspending(this, true, false, block)

/** A DAO call on the writer connection, in a transaction. */
internal suspend fun <R> RoomDatabase.write(block: (SQLiteConnection) -> R) = performSuspending(this, false, true, block)

/**
 * use closes the statement even when row throws. The result holds every row in step order and is
 * empty when nothing matches.
 */
internal fun <T> SQLiteConnection.query(sql: String, vararg args: Any?, row: (SQLiteStatement) -> T): List<T> =
    prepare(sql).use { st ->
        st.bindAll(args)
        buildList { while (st.step()) add(row(st)) }
    }

/** Runs one write statement; returns the number of rows it changed. */
internal fun SQLiteConnection.update(sql: String, vararg args: Any?): Int {
    // A single step runs a write statement, which returns no rows.
    prepare(sql).use { st -> st.bindAll(args); st.step() }
    // The count is read with a separate call on the same connection, so it must come right after
    // the statement it reports on.
    return getTotalChangedRows(this)
}

/**
 * SQLite parameters are 1-based, hence i + 1. Any non-null value that is not a String or ByteArray
 * must be a Number, or the cast throws ClassCastException, so booleans have to be passed as 0 or
 * 1.
 */
private fun SQLiteStatement.bindAll(args: Array<out Any?>) = args.forEachIndexed { i, a ->
    when (a) {
        null -> bindNull(i + 1)
        is String -> bindText(i + 1, a)
        is ByteArray -> bindBlob(i + 1, a)
        else -> bindLong(i + 1, (a as Number).toLong())
    }
}

/**
 * getColumnIndexOrThrow fails on a missing column instead of reading some other column.
 */
private fun SQLiteStatement.col(name: String) = getColumnIndexOrThrow(this, name)
private fun SQLiteStatement.textOrNull(name: String) = col(name).let { if (isNull(it)) null else getText(it) }

/**
 * Arguments must follow PasteDataEntity's constructor order. Columns are found by name, so the
 * SELECT column order does not matter. Integer flags are read as Long and narrowed to Int.
 */
internal fun pasteRow(st: SQLiteStatement) = PasteDataEntity(
    st.getLong(st.col("id")), st.getText(st.col("appInstanceId")), st.getLong(st.col("favorite")).toInt(),
    st.textOrNull("pasteAppearItem"), st.getText(st.col("pasteCollection")), st.getLong(st.col("pasteType")).toInt(),
    st.textOrNull("source"), st.getLong(st.col("size")), st.getText(st.col("hash")), st.getLong(st.col("createTime")),
    st.textOrNull("pasteSearchContent"), st.getLong(st.col("pasteState")).toInt(), st.getLong(st.col("remote")).toInt(),
)

/**
 * Every text column is read with getText, not textOrNull, and connectState is passed on as its
 * stored integer.
 */
internal fun deviceRow(st: SQLiteStatement) = SyncDeviceEntity(
    st.getText(st.col("appInstanceId")), st.getText(st.col("appVersion")), st.getText(st.col("userName")),
    st.getText(st.col("deviceId")), st.getText(st.col("deviceName")), st.getText(st.col("platformName")),
    st.getText(st.col("platformVersion")), st.getText(st.col("hostInfoJSON")), st.getLong(st.col("port")).toInt(),
    st.getLong(st.col("allowSend")).toInt(), st.getLong(st.col("allowReceive")).toInt(),
    st.getLong(st.col("connectState")).toInt(), st.getLong(st.col("modifyTime")),
)

/**
 * Both public keys are read as blobs.
 */
internal fun keyRow(st: SQLiteStatement) = PeerKeyEntity(
    st.getText(st.col("appInstanceId")), st.getBlob(st.col("signPublicKey")), st.getBlob(st.col("cryptPublicKey")),
    st.getLong(st.col("createTime")),
)

internal fun tagRow(st: SQLiteStatement) = TagEntity(st.getLong(st.col("id")), st.getText(st.col("name")), st.getLong(st.col("createTime")))

class PasteDataDao(@JvmField val database: RoomDatabase) {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val insertAdapter = TableInsertAdapter(0)

    // A missing id gives null.
    suspend fun getById(id: Long) = database.read { it.query("SELECT * FROM paste_data WHERE id = ?", id, row = ::pasteRow).firstOrNull() }
    // Newest first; id DESC orders pastes that share a createTime, newest insert first.
    suspend fun getRecent(count: Int) = database.read { it.query("SELECT * FROM paste_data ORDER BY createTime DESC, id DESC LIMIT ?", count, row = ::pasteRow) }
    // Only pastes linked to the tag through paste_tag are returned, newest first, up to limit.
    suspend fun getByTag(tagId: Long, limit: Int) = database.read {
        it.query("SELECT paste_data.* FROM paste_data JOIN paste_tag ON paste_tag.pasteId = paste_data.id WHERE paste_tag.tagId = ? " +
            "ORDER BY paste_data.createTime DESC LIMIT ?", tagId, limit, row = ::pasteRow)
    }
    // The favorite flag is bound as 1 or 0 because bindAll takes only numbers, strings, blobs and
    // null.
    suspend fun setFavorite(id: Long, favorite: Boolean) = database.write { it.update("UPDATE paste_data SET favorite = ? WHERE id = ?", if (favorite) 1 else 0, id) }
    suspend fun delete(id: Long) = database.write { it.update("DELETE FROM paste_data WHERE id = ?", id) }
    suspend fun getByType(type: Int, limit: Int) =
        database.read { it.query("SELECT * FROM paste_data WHERE pasteType = ? ORDER BY createTime DESC, id DESC LIMIT ?", type, limit, row = ::pasteRow) }
    // Only pastes strictly after time are returned, oldest first, up to limit.
    suspend fun getAfter(time: Long, limit: Int) =
        database.read { it.query("SELECT * FROM paste_data WHERE createTime > ? ORDER BY createTime ASC LIMIT ?", time, limit, row = ::pasteRow) }
    // Reads column 0 of the single selected column. It gives null when no paste has this hash with
    // this type; the same hash stored under another type does not match.
    suspend fun getIdByHash(hash: String, type: Int) =
        database.read { it.query("SELECT id FROM paste_data WHERE hash = ? AND pasteType = ? LIMIT 1", hash, type) { st -> st.getLong(0) }.firstOrNull() }
    // Rewriting createTime moves the paste to the top of every newest-first query.
    suspend fun touch(id: Long, time: Long) = database.write { it.update("UPDATE paste_data SET createTime = ? WHERE id = ?", time, id) }
    // Returns the new row id from the insert adapter.
    suspend fun insert(entity: PasteDataEntity) = database.write { insertAdapter.insertAndReturnId(it, entity) }
    // Strictly older: a paste created exactly at time is kept.
    suspend fun deleteOlderThan(time: Long) = database.write { it.update("DELETE FROM paste_data WHERE createTime < ?", time) }
    // COUNT(*) always returns one row, so first() gives 0 on an empty table.
    suspend fun count() = database.read { it.query("SELECT COUNT(*) FROM paste_data") { st -> st.getLong(0) }.first() }
    /** Deletes the oldest paste: cleanup by count calls it until the count is within the limit. */
    suspend fun deleteOldestBatch() =
        database.write { it.update("DELETE FROM paste_data WHERE id IN (SELECT id FROM paste_data ORDER BY createTime ASC, id ASC LIMIT 1)") }
}

/** The tag DAO: tags and the paste_tag links. */
class PasteTagDao(@JvmField val database: RoomDatabase) {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    private val tagAdapter = TableInsertAdapter(3)
    private val linkAdapter = TableInsertAdapter(4)

    /**
     * Null when no tag has this name.
     */
    suspend fun getByName(name: String) =
        database.read { it.query("SELECT * FROM tag WHERE name = ?", name, row = ::tagRow).firstOrNull() }
    suspend fun insert(tag: TagEntity) = database.write { tagAdapter.insertAndReturnId(it, tag) }
    suspend fun insertPasteTag(link: PasteTagEntity) = database.write { linkAdapter.insert(it, link) }
    /** SwitchFunction2's case 19: every tag by name. */
    suspend fun getAll() = database.read { it.query("SELECT * FROM tag ORDER BY name COLLATE NOCASE ASC", row = ::tagRow) }
    suspend fun getForPaste(pasteId: Long) = database.read {
        it.query("SELECT tag.* FROM tag JOIN paste_tag ON paste_tag.tagId = tag.id WHERE paste_tag.pasteId = ? ORDER BY tag.name", pasteId, row = ::tagRow)
    }
    /**
     * Removes only the link; the tag row itself stays.
     */
    suspend fun deletePasteTag(pasteId: Long, tagId: Long) = database.write {
        it.update("DELETE FROM paste_tag WHERE pasteId = ? AND tagId = ?", pasteId, tagId)
    }
}

class SyncDeviceDao(@JvmField val database: RoomDatabase) {
    @JvmField val insertAdapter = TableInsertAdapter(2)
}

class PeerKeyDao(@JvmField val database: RoomDatabase) {
    @JvmField val insertAdapter = TableInsertAdapter(1)
}

/** Numbered query blocks without arguments (SwitchFunction2's cases): 15 lists the sync devices by name. */
class QueryBlock(private val kind: Int) : (SQLiteConnection) -> List<SyncDeviceEntity> {
    /**
     * Devices are sorted by name regardless of case.
     */
    override fun invoke(c: SQLiteConnection) = c.query("SELECT * FROM sync_device ORDER BY deviceName COLLATE NOCASE ASC", row = ::deviceRow)
}

/** Numbered blocks over one device id: 6 reads its key, 7 deletes it, 9 reads the device, 10 deletes it. */
class KeyQueryBlock(private val id: String, private val kind: Int) : (SQLiteConnection) -> Any? {
    /**
     * Any kind other than 6, 7 or 9 deletes the device row. Reads return the entity or null;
     * deletes return the changed-row count.
     */
    override fun invoke(c: SQLiteConnection): Any? = when (kind) {
        6 -> c.query("SELECT * FROM peer_key WHERE appInstanceId = ?", id, row = ::keyRow).firstOrNull()
        7 -> c.update("DELETE FROM peer_key WHERE appInstanceId = ?", id)
        9 -> c.query("SELECT * FROM sync_device WHERE appInstanceId = ?", id, row = ::deviceRow).firstOrNull()
        else -> c.update("DELETE FROM sync_device WHERE appInstanceId = ?", id)
    }
}

class ConnectStateBlock(private val code: Int, private val id: String) : (SQLiteConnection) -> Any? {
    /**
     * Returns the changed-row count, 0 when no device has this id.
     */
    override fun invoke(c: SQLiteConnection): Any? = c.update("UPDATE sync_device SET connectState = ? WHERE appInstanceId = ?", code, id)
}

/** Saves an entity in place of the row with its id: 4 a peer key, 14 a sync device. */
class EntityWriteBlock(private val kind: Int, private val dao: Any, private val entity: Any) : (SQLiteConnection) -> Any? {
    /**
     * Deleting and then inserting on the same connection replaces the row keyed by appInstanceId.
     * Any kind other than 4 takes the sync-device branch, and dao and entity must match that
     * branch or the casts throw.
     */
    override fun invoke(c: SQLiteConnection): Any? = if (kind == 4) {
        c.update("DELETE FROM peer_key WHERE appInstanceId = ?", (entity as PeerKeyEntity).appInstanceId)
        (dao as PeerKeyDao).insertAdapter.insert(c, entity)
    } else {
        c.update("DELETE FROM sync_device WHERE appInstanceId = ?", (entity as SyncDeviceEntity).appInstanceId)
        (dao as SyncDeviceDao).insertAdapter.insert(c, entity)
    }
}

/** 27 lists every stored peer key. */
class ListQueryBlock(private val kind: Int) : (SQLiteConnection) -> Any? {
    /**
     * Returns every row of peer_key, in no set order.
     */
    override fun invoke(c: SQLiteConnection): Any? = c.query("SELECT * FROM peer_key", row = ::keyRow)
}
