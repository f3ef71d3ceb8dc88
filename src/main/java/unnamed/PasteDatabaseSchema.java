package unnamed;

import com.mivelor.anypaste.data.AppDatabase_Impl;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class PasteDatabaseSchema extends OpenDelegate {
    public final AppDatabase_Impl database;

    public PasteDatabaseSchema(AppDatabase_Impl appDatabase_Impl) {
        // The first hash must equal the identity_hash written to room_master_table in
        // createAllTables.
        super(1, "af78ac09dc07e90ca17625bfe9c9e571", "96ad7869cf512c6d04744899d0fc26db");
        this.database = appDatabase_Impl;
    }

    @Override
    public final void createAllTables(SyncDatabase syncDatabase) {
        // Every table and index name created here must match what onValidateSchema expects, or
        // validation fails.
        Objects2.execute(syncDatabase, "CREATE TABLE IF NOT EXISTS `paste_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `appInstanceId` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `pasteAppearItem` TEXT, `pasteCollection` TEXT NOT NULL, `pasteType` INTEGER NOT NULL, `source` TEXT, `size` INTEGER NOT NULL, `hash` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `pasteSearchContent` TEXT, `pasteState` INTEGER NOT NULL, `remote` INTEGER NOT NULL)");
        Objects2.execute(syncDatabase, "CREATE INDEX IF NOT EXISTS `idx_paste_data_createTime` ON `paste_data` (`createTime`)");
        Objects2.execute(syncDatabase, "CREATE INDEX IF NOT EXISTS `idx_paste_data_hash_type` ON `paste_data` (`hash`, `pasteType`)");
        Objects2.execute(syncDatabase, "CREATE INDEX IF NOT EXISTS `idx_paste_data_type` ON `paste_data` (`pasteType`)");
        Objects2.execute(syncDatabase, "CREATE TABLE IF NOT EXISTS `tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `createTime` INTEGER NOT NULL)");
        Objects2.execute(syncDatabase, "CREATE UNIQUE INDEX IF NOT EXISTS `index_tag_name` ON `tag` (`name`)");
        // Created after paste_data and tag because its foreign keys reference both. Deleting a
        // paste or a tag cascades to its paste_tag rows.
        Objects2.execute(syncDatabase, "CREATE TABLE IF NOT EXISTS `paste_tag` (`pasteId` INTEGER NOT NULL, `tagId` INTEGER NOT NULL, PRIMARY KEY(`pasteId`, `tagId`), FOREIGN KEY(`pasteId`) REFERENCES `paste_data`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tagId`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        Objects2.execute(syncDatabase, "CREATE INDEX IF NOT EXISTS `index_paste_tag_tagId` ON `paste_tag` (`tagId`)");
        Objects2.execute(syncDatabase, "CREATE TABLE IF NOT EXISTS `sync_device` (`appInstanceId` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `userName` TEXT NOT NULL, `deviceId` TEXT NOT NULL, `deviceName` TEXT NOT NULL, `platformName` TEXT NOT NULL, `platformVersion` TEXT NOT NULL, `hostInfoJSON` TEXT NOT NULL, `port` INTEGER NOT NULL, `allowSend` INTEGER NOT NULL, `allowReceive` INTEGER NOT NULL, `connectState` INTEGER NOT NULL, `modifyTime` INTEGER NOT NULL, PRIMARY KEY(`appInstanceId`))");
        Objects2.execute(syncDatabase, "CREATE TABLE IF NOT EXISTS `peer_key` (`appInstanceId` TEXT NOT NULL, `signPublicKey` BLOB NOT NULL, `cryptPublicKey` BLOB NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`appInstanceId`))");
        Objects2.execute(syncDatabase, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row, however often this runs.
        Objects2.execute(syncDatabase, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'af78ac09dc07e90ca17625bfe9c9e571')");
    }

    @Override
    public final void dropAllTables(SyncDatabase syncDatabase) {
        Objects2.execute(syncDatabase, "DROP TABLE IF EXISTS `paste_data`");
        Objects2.execute(syncDatabase, "DROP TABLE IF EXISTS `tag`");
        Objects2.execute(syncDatabase, "DROP TABLE IF EXISTS `paste_tag`");
        Objects2.execute(syncDatabase, "DROP TABLE IF EXISTS `sync_device`");
        Objects2.execute(syncDatabase, "DROP TABLE IF EXISTS `peer_key`");
    }

    @Override
    public final void onCreate(SyncDatabase syncDatabase) {
    }

    @Override
    public final void onOpen(SyncDatabase syncDatabase) {
        // SQLite turns foreign key enforcement off by default and scopes it to each connection, so
        // this must run on every open. Without it the ON DELETE CASCADE rules never fire.
        Objects2.execute(syncDatabase, "PRAGMA foreign_keys = ON");
        this.database.internalInitialize(syncDatabase);
    }

    @Override
    public final void onPreMigrate(SyncDatabase syncDatabase) {
    }

    @Override
    public final void onPostMigrate(SyncDatabase syncDatabase) {
        CommonUtils.cleanup(syncDatabase);
    }

    @Override
    public final SchemaCheckResult onValidateSchema(SyncDatabase syncDatabase) {
        // Checks the tables in order and returns on the first mismatch. The message names the
        // table and entity and shows the expected and found specs.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Third argument mirrors NOT NULL: true here, false for pasteAppearItem, source and
        // pasteSearchContent. Fourth is the primary key position, 0 for non-key columns.
        linkedHashMap.put("id", new ColumnSpec("id", "INTEGER", true, 1, null, 1));
        linkedHashMap.put("appInstanceId", new ColumnSpec("appInstanceId", "TEXT", true, 0, null, 1));
        linkedHashMap.put("favorite", new ColumnSpec("favorite", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("pasteAppearItem", new ColumnSpec("pasteAppearItem", "TEXT", false, 0, null, 1));
        linkedHashMap.put("pasteCollection", new ColumnSpec("pasteCollection", "TEXT", true, 0, null, 1));
        linkedHashMap.put("pasteType", new ColumnSpec("pasteType", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("source", new ColumnSpec("source", "TEXT", false, 0, null, 1));
        linkedHashMap.put("size", new ColumnSpec("size", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("hash", new ColumnSpec("hash", "TEXT", true, 0, null, 1));
        linkedHashMap.put("createTime", new ColumnSpec("createTime", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("pasteSearchContent", new ColumnSpec("pasteSearchContent", "TEXT", false, 0, null, 1));
        linkedHashMap.put("pasteState", new ColumnSpec("pasteState", "INTEGER", true, 0, null, 1));
        linkedHashMap.put("remote", new ColumnSpec("remote", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        LinkedHashSet linkedHashSet2 = new LinkedHashSet();
        // Each TableIndex gives the name, the unique flag, the columns in order and one sort order
        // per column. These must match the CREATE INDEX statements exactly.
        linkedHashSet2.add(new TableIndex("idx_paste_data_createTime", false, ListUtils.singletonList("createTime"), ListUtils.singletonList("ASC")));
        linkedHashSet2.add(new TableIndex("idx_paste_data_hash_type", false, ListUtils.asList(new String[]{"hash", "pasteType"}), ListUtils.asList(new String[]{"ASC", "ASC"})));
        linkedHashSet2.add(new TableIndex("idx_paste_data_type", false, ListUtils.singletonList("pasteType"), ListUtils.singletonList("ASC")));
        TableSpec tableInfo = new TableSpec("paste_data", linkedHashMap, linkedHashSet, linkedHashSet2);
        TableSpec read = TableInfoReader.read(syncDatabase, "paste_data");
        if (!tableInfo.equals(read)) {
            return new SchemaCheckResult("paste_data(com.mivelor.anypaste.data.PasteDataEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read, false);
        }
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        linkedHashMap2.put("id", new ColumnSpec("id", "INTEGER", true, 1, null, 1));
        linkedHashMap2.put("name", new ColumnSpec("name", "TEXT", true, 0, null, 1));
        linkedHashMap2.put("createTime", new ColumnSpec("createTime", "INTEGER", true, 0, null, 1));
        LinkedHashSet linkedHashSet3 = new LinkedHashSet();
        LinkedHashSet linkedHashSet4 = new LinkedHashSet();
        // Unique is true because the index is created with CREATE UNIQUE INDEX.
        linkedHashSet4.add(new TableIndex("index_tag_name", true, ListUtils.singletonList("name"), ListUtils.singletonList("ASC")));
        TableSpec tableInfo2 = new TableSpec("tag", linkedHashMap2, linkedHashSet3, linkedHashSet4);
        TableSpec read2 = TableInfoReader.read(syncDatabase, "tag");
        if (!tableInfo2.equals(read2)) {
            return new SchemaCheckResult("tag(com.mivelor.anypaste.data.TagEntity).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2, false);
        }
        LinkedHashMap linkedHashMap3 = new LinkedHashMap();
        // Composite key positions follow PRIMARY KEY(pasteId, tagId): pasteId is 1 and tagId is 2.
        linkedHashMap3.put("pasteId", new ColumnSpec("pasteId", "INTEGER", true, 1, null, 1));
        linkedHashMap3.put("tagId", new ColumnSpec("tagId", "INTEGER", true, 2, null, 1));
        LinkedHashSet linkedHashSet5 = new LinkedHashSet();
        // Arguments follow the DDL: referenced table, ON DELETE CASCADE, ON UPDATE NO ACTION,
        // local column, referenced column.
        linkedHashSet5.add(new ForeignKeySpec("paste_data", "CASCADE", "NO ACTION", ListUtils.singletonList("pasteId"), ListUtils.singletonList("id")));
        linkedHashSet5.add(new ForeignKeySpec("tag", "CASCADE", "NO ACTION", ListUtils.singletonList("tagId"), ListUtils.singletonList("id")));
        LinkedHashSet linkedHashSet6 = new LinkedHashSet();
        linkedHashSet6.add(new TableIndex("index_paste_tag_tagId", false, ListUtils.singletonList("tagId"), ListUtils.singletonList("ASC")));
        TableSpec tableInfo3 = new TableSpec("paste_tag", linkedHashMap3, linkedHashSet5, linkedHashSet6);
        TableSpec read3 = TableInfoReader.read(syncDatabase, "paste_tag");
        if (!tableInfo3.equals(read3)) {
            return new SchemaCheckResult("paste_tag(com.mivelor.anypaste.data.PasteTagEntity).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3, false);
        }
        LinkedHashMap linkedHashMap4 = new LinkedHashMap();
        linkedHashMap4.put("appInstanceId", new ColumnSpec("appInstanceId", "TEXT", true, 1, null, 1));
        linkedHashMap4.put("appVersion", new ColumnSpec("appVersion", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("userName", new ColumnSpec("userName", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("deviceId", new ColumnSpec("deviceId", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("deviceName", new ColumnSpec("deviceName", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("platformName", new ColumnSpec("platformName", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("platformVersion", new ColumnSpec("platformVersion", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("hostInfoJSON", new ColumnSpec("hostInfoJSON", "TEXT", true, 0, null, 1));
        linkedHashMap4.put("port", new ColumnSpec("port", "INTEGER", true, 0, null, 1));
        linkedHashMap4.put("allowSend", new ColumnSpec("allowSend", "INTEGER", true, 0, null, 1));
        linkedHashMap4.put("allowReceive", new ColumnSpec("allowReceive", "INTEGER", true, 0, null, 1));
        linkedHashMap4.put("connectState", new ColumnSpec("connectState", "INTEGER", true, 0, null, 1));
        linkedHashMap4.put("modifyTime", new ColumnSpec("modifyTime", "INTEGER", true, 0, null, 1));
        // sync_device has no foreign keys or indices. Any index added to its DDL must also be
        // listed here.
        LinkedHashSet linkedHashSet7 = new LinkedHashSet();
        LinkedHashSet linkedHashSet8 = new LinkedHashSet();
        TableSpec tableInfo4 = new TableSpec("sync_device", linkedHashMap4, linkedHashSet7, linkedHashSet8);
        TableSpec read4 = TableInfoReader.read(syncDatabase, "sync_device");
        if (!tableInfo4.equals(read4)) {
            return new SchemaCheckResult("sync_device(com.mivelor.anypaste.data.SyncDeviceEntity).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4, false);
        }
        LinkedHashMap linkedHashMap5 = new LinkedHashMap();
        linkedHashMap5.put("appInstanceId", new ColumnSpec("appInstanceId", "TEXT", true, 1, null, 1));
        linkedHashMap5.put("signPublicKey", new ColumnSpec("signPublicKey", "BLOB", true, 0, null, 1));
        linkedHashMap5.put("cryptPublicKey", new ColumnSpec("cryptPublicKey", "BLOB", true, 0, null, 1));
        linkedHashMap5.put("createTime", new ColumnSpec("createTime", "INTEGER", true, 0, null, 1));
        // peer_key likewise expects no foreign keys and no indices.
        LinkedHashSet linkedHashSet9 = new LinkedHashSet();
        LinkedHashSet linkedHashSet10 = new LinkedHashSet();
        TableSpec tableInfo5 = new TableSpec("peer_key", linkedHashMap5, linkedHashSet9, linkedHashSet10);
        TableSpec read5 = TableInfoReader.read(syncDatabase, "peer_key");
        if (!tableInfo5.equals(read5)) {
            return new SchemaCheckResult("peer_key(com.mivelor.anypaste.data.PeerKeyEntity).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5, false);
        }
        // Reached only when all five tables match.
        return new SchemaCheckResult(null, true);
    }
}
