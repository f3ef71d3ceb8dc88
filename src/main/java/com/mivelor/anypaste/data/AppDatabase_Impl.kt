package com.mivelor.anypaste.data

import kotlin.reflect.KClass

import unnamed.DaoFactory
import unnamed.LazyValue
import unnamed.PasteDataDao
import unnamed.PasteDatabaseSchema
import unnamed.PasteTagDao
import unnamed.PeerKeyDao
import unnamed.SchemaDelegate
import unnamed.SchemaMigration
import unnamed.SyncDeviceDao
import unnamed.TableTracker

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO sits in a LazyValue, and the getters below only ever read .value from these holders.
   */
  private val pasteDataDaoHolder: LazyValue<PasteDataDao> = LazyValue(DaoFactory(this, 0))

  private val peerKeyDaoHolder: LazyValue<PeerKeyDao> = LazyValue(DaoFactory(this, 1))

  private val syncDeviceDaoHolder: LazyValue<SyncDeviceDao> = LazyValue(DaoFactory(this, 2))

  private val pasteTagDaoHolder: LazyValue<PasteTagDao> = LazyValue(DaoFactory(this, 3))

  /**
   * No migrations are supplied; the returned list is always empty.
   */
  override fun createMigrations(unmodifiableMapBuilder: LinkedHashMap<KClass<out TableTracker.MigrationSpec>,
      List<TableTracker.MigrationSpec>>): List<SchemaMigration> = mutableListOf()

  override fun createTableTracker(): TableTracker {
    val shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Both maps stay empty, so no shadow tables or views are tracked, only these five table names.
    return TableTracker(this, shadowTablesMap, viewTables, "paste_data", "tag", "paste_tag",
        "sync_device", "peer_key")
  }

  override fun createSchemaDelegate(): SchemaDelegate = PasteDatabaseSchema(this)

  /**
   * No migration specs are required.
   */
  override fun getRequiredMigrationSpecs(): Set<KClass<out TableTracker.MigrationSpec>> = mutableSetOf()

  /**
   * Every DAO maps to an empty list: none of them needs converter classes.
   */
  override fun getRequiredConverterClasses(): LinkedHashMap<KClass<out Any?>, List<KClass<out Any?>>> {
    val _southNorthPasteDataDao: LinkedHashMap<KClass<out Any?>, List<KClass<out Any?>>> = LinkedHashMap()
    _southNorthPasteDataDao.put(PasteDataDao::class, emptyList())
    _southNorthPasteDataDao.put(PeerKeyDao::class, emptyList())
    _southNorthPasteDataDao.put(SyncDeviceDao::class, emptyList())
    _southNorthPasteDataDao.put(PasteTagDao::class, emptyList())
    return _southNorthPasteDataDao
  }

  public override fun getPasteDataDao(): PasteDataDao = pasteDataDaoHolder.value

  public override fun getPasteTagDao(): PasteTagDao = pasteTagDaoHolder.value

  public override fun getSyncDeviceDao(): SyncDeviceDao = syncDeviceDaoHolder.value

  public override fun getPeerKeyDao(): PeerKeyDao = peerKeyDaoHolder.value
}
