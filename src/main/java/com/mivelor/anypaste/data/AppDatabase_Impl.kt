/*
 * A Room-style implementation of AppDatabase. It hands back DAOs that DaoFactory creates on
 * demand, and names the five tables for both change tracking and clearing. It supplies
 * PasteDatabaseSchema as the open delegate and declares no auto migrations. The delegate calls
 * internalInitialize on every open, which wires the invalidation tracker to that connection.
 */
package com.mivelor.anypaste.data

import kotlin.reflect.KClass

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import unnamed.DaoFactory
import unnamed.PasteDataDao
import unnamed.PasteDatabaseSchema
import unnamed.PasteTagDao
import unnamed.PeerKeyDao
import unnamed.SyncDeviceDao

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO sits in a Lazy, and the getters below only ever read .value from these holders.
   */
  private val pasteDataDaoHolder: Lazy<PasteDataDao> = lazy(DaoFactory(this, 0))

  /**
   * The default lazy mode is synchronized, so concurrent first calls to a getter still create only
   * one DAO each.
   */
  private val peerKeyDaoHolder: Lazy<PeerKeyDao> = lazy(DaoFactory(this, 1))

  private val syncDeviceDaoHolder: Lazy<SyncDeviceDao> = lazy(DaoFactory(this, 2))

  private val pasteTagDaoHolder: Lazy<PasteTagDao> = lazy(DaoFactory(this, 3))

  override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> = mutableListOf()

  override fun createInvalidationTracker(): InvalidationTracker {
    val shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Writes to these tables notify observers, and a table left off this list would not trigger
    // invalidation. No shadow tables or views are registered.
    return InvalidationTracker(this, shadowTablesMap, viewTables, "paste_data", "tag", "paste_tag",
        "sync_device", "peer_key")
  }

  override fun createOpenDelegate(): RoomOpenDelegate = PasteDatabaseSchema(this)

  override fun clearAllTables() {
    // This clears the same five tables the tracker watches, so a new table must be added to both
    // lists.
    super.performClear(true, "paste_data", "tag", "paste_tag", "sync_device", "peer_key")
  }

  /** Called by the open delegate on every open. */
  fun internalInitialize(connection: SQLiteConnection) {
    internalInitInvalidationTracker(connection)
  }

  override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

  override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    // Each DAO maps to an empty list, meaning none of them requires a type converter class.
    // LinkedHashMap keeps the insertion order.
    val typeConverters: LinkedHashMap<KClass<*>, List<KClass<*>>> = LinkedHashMap()
    typeConverters.put(PasteDataDao::class, emptyList())
    typeConverters.put(PeerKeyDao::class, emptyList())
    typeConverters.put(SyncDeviceDao::class, emptyList())
    typeConverters.put(PasteTagDao::class, emptyList())
    return typeConverters
  }

  public override fun getPasteDataDao(): PasteDataDao = pasteDataDaoHolder.value

  public override fun getPasteTagDao(): PasteTagDao = pasteTagDaoHolder.value

  public override fun getSyncDeviceDao(): SyncDeviceDao = syncDeviceDaoHolder.value

  public override fun getPeerKeyDao(): PeerKeyDao = peerKeyDaoHolder.value
}
