/*
 * Room open delegate for a version 1 schema of five tables: paste entries, tags, a paste-to-tag
 * link table, sync devices and peer public keys. createAllTables and dropAllTables issue the DDL.
 * onOpen turns on foreign-key enforcement before handing the connection to the database object.
 * onValidateSchema rebuilds the expected layout of each table and compares it with what SQLite
 * reports. The DDL strings and the expected TableInfo objects describe the same layout, so
 * changing one without the other makes validation fail on open.
 */
package unnamed;

import com.mivelor.anypaste.data.AppDatabase_Impl;

import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class PasteDatabaseSchema extends RoomOpenDelegate {
    /**
     * Database object that receives each opened connection in onOpen for its own setup.
     */
    public final AppDatabase_Impl database;

    public PasteDatabaseSchema(AppDatabase_Impl appDatabase_Impl) {
        // Schema version 1 and two identity hashes. The first must equal the hash that
        // createAllTables writes into room_master_table.
        super(1, "af78ac09dc07e90ca17625bfe9c9e571", "963e2b416da2d2e8a9796b4009c5da10");
        this.database = appDatabase_Impl;
    }

    @Override
    public final void createAllTables(SQLiteConnection connection) {
        // Every statement uses IF NOT EXISTS, so running this on a database that already has some
        // tables creates only the missing ones.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `paste_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appInstanceId` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `pasteAppearItem` TEXT, `pasteCollection` TEXT NOT NULL, `pasteType` INTEGER NOT NULL, `source` TEXT, `size` INTEGER NOT NULL, `hash` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `pasteSearchContent` TEXT, `pasteState` INTEGER NOT NULL, `remote` INTEGER NOT NULL)");
        // These three paste_data indexes must match the index set checked in onValidateSchema,
        // name for name.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `idx_paste_data_createTime` ON `paste_data` (`createTime`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `idx_paste_data_hash_type` ON `paste_data` (`hash`, `pasteType`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `idx_paste_data_type` ON `paste_data` (`pasteType`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
        // Unique index: inserting a second tag with an equal name fails with a constraint error.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_tag_name` ON `tag` (`name`)");
        // Deleting a paste or a tag removes its link rows through ON DELETE CASCADE, but only on
        // connections where onOpen enabled foreign keys.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `paste_tag` (`pasteId` INTEGER NOT NULL, `tagId` INTEGER NOT NULL, PRIMARY KEY(`pasteId`, `tagId`), FOREIGN KEY(`pasteId`) REFERENCES `paste_data`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tagId`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_paste_tag_tagId` ON `paste_tag` (`tagId`)");
        // sync_device and peer_key both key on a text appInstanceId, so each instance id has at
        // most one row in each table.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sync_device` (`appInstanceId` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `userName` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `platformName` TEXT NOT NULL, `platformVersion` TEXT NOT NULL, `hostInfoJSON` TEXT NOT NULL, `port` INTEGER NOT NULL, `allowSend` INTEGER NOT NULL, `allowReceive` INTEGER NOT NULL, `connectState` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, PRIMARY KEY(`appInstanceId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `peer_key` (`appInstanceId` TEXT NOT NULL, `signPublicKey` BLOB NOT NULL, `cryptPublicKey` BLOB NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`appInstanceId`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE at a fixed id keeps a single hash row however often this runs.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'af78ac09dc07e90ca17625bfe9c9e571')");
    }

    @Override
    public final void dropAllTables(SQLiteConnection connection) {
        // Drops only the five entity tables and leaves room_master_table in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `paste_data`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tag`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `paste_tag`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sync_device`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `peer_key`");
    }

    @Override
    public final void onCreate(SQLiteConnection connection) {
    }

    @Override
    public final void onOpen(SQLiteConnection connection) {
        // SQLite leaves foreign-key enforcement off on each new connection by default, so this
        // must run on every open before any write relies on the cascades.
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        this.database.internalInitialize(connection);
    }

    @Override
    public final void onPreMigrate(SQLiteConnection connection) {
    }

    @Override
    public final void onPostMigrate(SQLiteConnection connection) {
        // Clears Room's full-text-search sync triggers after migration, though this schema
        // declares no FTS tables.
        DBUtil.dropFtsSyncTriggers(connection);
    }

    @Override
    public final RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
        // Tables are checked one at a time and the method returns at the first mismatch, so a
        // report names only one table even if several differ.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Column arguments are name, type affinity, not-null flag and primary-key position. id is
        // position 1 and every other paste_data column is 0.
        linkedHashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        linkedHashMap.put("appInstanceId", new TableInfo.Column("appInstanceId", "TEXT", true, 0, null, 1));
        linkedHashMap.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, 1));
        // Not-null is false here because the DDL declares pasteAppearItem, source and
        // pasteSearchContent without NOT NULL.
        linkedHashMap.put("pasteAppearItem", new TableInfo.Column("pasteAppearItem", "TEXT", false, 0, null, 1));
        linkedHashMap.put("pasteCollection", new TableInfo.Column("pasteCollection", "TEXT", true, 0, null, 1));
        linkedHashMap.put("pasteType", new TableInfo.Column("pasteType", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
        linkedHashMap.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, 1));
        linkedHashMap.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("pasteSearchContent", new TableInfo.Column("pasteSearchContent", "TEXT", false, 0, null, 1));
        linkedHashMap.put("pasteState", new TableInfo.Column("pasteState", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("remote", new TableInfo.Column("remote", "INTEGER", true, 0, null, 1));
        // paste_data declares no foreign keys, so the expected set stays empty and must still
        // equal the set that is read.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        LinkedHashSet linkedHashSet2 = new LinkedHashSet();
        // Each TableInfo.Index gives the name, the unique flag, the columns in order and one sort order
        // per column. These must match the CREATE INDEX statements exactly.
        linkedHashSet2.add(new TableInfo.Index("idx_paste_data_createTime", false, Collections.singletonList("createTime"), Collections.singletonList("ASC")));
        linkedHashSet2.add(new TableInfo.Index("idx_paste_data_hash_type", false, Arrays.asList(new String[]{"hash", "pasteType"}), Arrays.asList(new String[]{"ASC", "ASC"})));
        linkedHashSet2.add(new TableInfo.Index("idx_paste_data_type", false, Collections.singletonList("pasteType"), Collections.singletonList("ASC")));
        TableInfo tableInfo = new TableInfo("paste_data", linkedHashMap, linkedHashSet, linkedHashSet2);
        // Reads the layout SQLite reports for this table over the same connection.
        TableInfo read = TableInfo.read(connection, "paste_data");
        if (!tableInfo.equals(read)) {
            // The failure text shows both layouts so the differing column, key or index can be
            // found.
            return new RoomOpenDelegate.ValidationResult(false, "paste_data(com.mivelor.anypaste.data.PasteDataEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
        }
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        linkedHashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        linkedHashMap2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        linkedHashMap2.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet3 = new LinkedHashSet();
        LinkedHashSet linkedHashSet4 = new LinkedHashSet();
        // true marks the index unique, matching CREATE UNIQUE INDEX on tag.name.
        linkedHashSet4.add(new TableInfo.Index("index_tag_name", true, Collections.singletonList("name"), Collections.singletonList("ASC")));
        TableInfo tableInfo2 = new TableInfo("tag", linkedHashMap2, linkedHashSet3, linkedHashSet4);
        TableInfo read2 = TableInfo.read(connection, "tag");
        if (!tableInfo2.equals(read2)) {
            return new RoomOpenDelegate.ValidationResult(false, "tag(com.mivelor.anypaste.data.TagEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
        }
        LinkedHashMap linkedHashMap3 = new LinkedHashMap();
        // Positions 1 and 2 mirror PRIMARY KEY(pasteId, tagId), and swapping them would fail
        // validation.
        linkedHashMap3.put("pasteId", new TableInfo.Column("pasteId", "INTEGER", true, 1, null, 1));
        linkedHashMap3.put("tagId", new TableInfo.Column("tagId", "INTEGER", true, 2, null, 1));
        LinkedHashSet linkedHashSet5 = new LinkedHashSet();
        // ForeignKey arguments are the referenced table, the on-delete action, the on-update
        // action, the local columns and the referenced columns. They match the CASCADE and NO
        // ACTION clauses in the DDL.
        linkedHashSet5.add(new TableInfo.ForeignKey("paste_data", "CASCADE", "NO ACTION", Collections.singletonList("pasteId"), Collections.singletonList("id")));
        linkedHashSet5.add(new TableInfo.ForeignKey("tag", "CASCADE", "NO ACTION", Collections.singletonList("tagId"), Collections.singletonList("id")));
        LinkedHashSet linkedHashSet6 = new LinkedHashSet();
        // Only tagId gets its own index. Lookups by pasteId can use the composite primary key,
        // whose first column is pasteId.
        linkedHashSet6.add(new TableInfo.Index("index_paste_tag_tagId", false, Collections.singletonList("tagId"), Collections.singletonList("ASC")));
        TableInfo tableInfo3 = new TableInfo("paste_tag", linkedHashMap3, linkedHashSet5, linkedHashSet6);
        TableInfo read3 = TableInfo.read(connection, "paste_tag");
        if (!tableInfo3.equals(read3)) {
            return new RoomOpenDelegate.ValidationResult(false, "paste_tag(com.mivelor.anypaste.data.PasteTagEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
        }
        LinkedHashMap linkedHashMap4 = new LinkedHashMap();
        // Text primary key at position 1. No foreign keys or indexes are expected for sync_device.
        linkedHashMap4.put("appInstanceId", new TableInfo.Column("appInstanceId", "TEXT", true, 1, null, 1));
        linkedHashMap4.put("appVersion", new TableInfo.Column("appVersion", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("deviceName", new TableInfo.Column("deviceName", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("platformName", new TableInfo.Column("platformName", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("platformVersion", new TableInfo.Column("platformVersion", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("hostInfoJSON", new TableInfo.Column("hostInfoJSON", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("port", new TableInfo.Column("port", "INTEGER", true, 0, null, 1));
        linkedHashMap4.put("allowSend", new TableInfo.Column("allowSend", "INTEGER", true, 0, null, 1));
        linkedHashMap4.put("allowReceive", new TableInfo.Column("allowReceive", "INTEGER", true, 0, null, 1));
        linkedHashMap4.put("connectState", new TableInfo.Column("connectState", "INTEGER", true, 0, null, 1));
        linkedHashMap4.put("modifyTime", new TableInfo.Column("modifyTime", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet7 = new LinkedHashSet();
        LinkedHashSet linkedHashSet8 = new LinkedHashSet();
        TableInfo tableInfo4 = new TableInfo("sync_device", linkedHashMap4, linkedHashSet7, linkedHashSet8);
        TableInfo read4 = TableInfo.read(connection, "sync_device");
        if (!tableInfo4.equals(read4)) {
            return new RoomOpenDelegate.ValidationResult(false, "sync_device(com.mivelor.anypaste.data.SyncDeviceEntity).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
        }
        LinkedHashMap linkedHashMap5 = new LinkedHashMap();
        linkedHashMap5.put("appInstanceId", new TableInfo.Column("appInstanceId", "TEXT", true, 1, null, 1));
        // Key material is stored as BLOB, and type affinity is part of the comparison.
        linkedHashMap5.put("signPublicKey", new TableInfo.Column("signPublicKey", "BLOB", true, 0, null, 1));
        linkedHashMap5.put("cryptPublicKey", new TableInfo.Column("cryptPublicKey", "BLOB", true, 0, null, 1));
        linkedHashMap5.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet9 = new LinkedHashSet();
        LinkedHashSet linkedHashSet10 = new LinkedHashSet();
        TableInfo tableInfo5 = new TableInfo("peer_key", linkedHashMap5, linkedHashSet9, linkedHashSet10);
        TableInfo read5 = TableInfo.read(connection, "peer_key");
        if (!tableInfo5.equals(read5)) {
            return new RoomOpenDelegate.ValidationResult(false, "peer_key(com.mivelor.anypaste.data.PeerKeyEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5);
        }
        // Reached only when all five tables match their expected layouts.
        return new RoomOpenDelegate.ValidationResult(true, null);
    }
}
