/*
 * Supplies the Room insert SQL and parameter binding for five tables, chosen by tableId: 0 is
 * paste_data, 1 peer_key, 2 sync_device, 3 tag, and any other value paste_tag. createQuery and
 * bind must agree: bind fills the 1-based placeholders in the column order of the matching
 * statement. The entity passed in must be the class for that tableId, or the cast throws
 * ClassCastException.
 */
package unnamed;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import com.mivelor.anypaste.data.PasteDataEntity;
import com.mivelor.anypaste.data.PasteTagEntity;
import com.mivelor.anypaste.data.PeerKeyEntity;
import com.mivelor.anypaste.data.SyncDeviceEntity;
import com.mivelor.anypaste.data.TagEntity;

public final class TableInsertAdapter extends EntityInsertAdapter {
    /**
     * Picks the table in both bind and createQuery. It is final, so the SQL and the binding always
     * refer to the same table.
     */
    public final int tableId;

    public TableInsertAdapter(int tableId) {
        super();
        this.tableId = tableId;
    }

    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        switch (this.tableId) {
            case 0:
                // Binds all thirteen columns in the order of the paste_data INSERT. The id meets
                // nullif(?, 0), so an id of 0 is stored as NULL, which lets SQLite choose the key
                // when id is an INTEGER PRIMARY KEY.
                PasteDataEntity pasteEntity = (PasteDataEntity) entity;
                statement.bindLong(1, pasteEntity.getId());
                statement.bindText(2, pasteEntity.getAppInstanceId());
                statement.bindLong(3, pasteEntity.getFavorite());
                // pasteAppearItem, source and pasteSearchContent each get an explicit bindNull
                // when they are null. The other text fields are bound directly.
                if (pasteEntity.getPasteAppearItem() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, pasteEntity.getPasteAppearItem());
                }
                statement.bindText(5, pasteEntity.getPasteCollection());
                statement.bindLong(6, pasteEntity.getPasteType());
                if (pasteEntity.getSource() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, pasteEntity.getSource());
                }
                statement.bindLong(8, pasteEntity.getSize());
                statement.bindText(9, pasteEntity.getHash());
                statement.bindLong(10, pasteEntity.getCreateTime());
                if (pasteEntity.getPasteSearchContent() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindText(11, pasteEntity.getPasteSearchContent());
                }
                statement.bindLong(12, pasteEntity.getPasteState());
                statement.bindLong(13, pasteEntity.getRemote());
                break;
            case 1:
                PeerKeyEntity keyEntity = (PeerKeyEntity) entity;
                statement.bindText(1, keyEntity.getAppInstanceId());
                // Both public keys are bound as blobs, at positions 2 and 3.
                statement.bindBlob(2, keyEntity.getSignPublicKey());
                statement.bindBlob(3, keyEntity.getCryptPublicKey());
                statement.bindLong(4, keyEntity.getCreateTime());
                break;
            case 2:
                SyncDeviceEntity deviceEntity = (SyncDeviceEntity) entity;
                statement.bindText(1, deviceEntity.getAppInstanceId());
                statement.bindText(2, deviceEntity.getAppVersion());
                statement.bindText(3, deviceEntity.getUserName());
                statement.bindText(4, deviceEntity.getDeviceId());
                statement.bindText(5, deviceEntity.getDeviceName());
                statement.bindText(6, deviceEntity.getPlatformName());
                statement.bindText(7, deviceEntity.getPlatformVersion());
                statement.bindText(8, deviceEntity.getHostInfoJSON());
                // Port, the two allow flags, connectState and modifyTime are bound as integers.
                // The first eight columns are bound as text.
                statement.bindLong(9, deviceEntity.getPort());
                statement.bindLong(10, deviceEntity.getAllowSend());
                statement.bindLong(11, deviceEntity.getAllowReceive());
                statement.bindLong(12, deviceEntity.getConnectState());
                statement.bindLong(13, deviceEntity.getModifyTime());
                break;
            case 3:
                TagEntity tagEntity = (TagEntity) entity;
                // As with paste_data, the query turns an id of 0 into NULL.
                statement.bindLong(1, tagEntity.getId());
                statement.bindText(2, tagEntity.getName());
                statement.bindLong(3, tagEntity.getCreateTime());
                break;
            default:
                // Any tableId other than 0 to 3 ends up here and is treated as a paste_tag row.
                PasteTagEntity pasteTagEntity = (PasteTagEntity) entity;
                statement.bindLong(1, pasteTagEntity.getPasteId());
                statement.bindLong(2, pasteTagEntity.getTagId());
                break;
        }
    }

    @Override
    public final String createQuery() {
        switch (this.tableId) {
            case 0:
                // INSERT OR ABORT stops this statement with an error when a constraint is
                // violated.
                return "INSERT OR ABORT INTO `paste_data` (`id`,`appInstanceId`,`favorite`,`pasteAppearItem`,`pasteCollection`,`pasteType`,`source`,`size`,`hash`,`createTime`,`pasteSearchContent`,`pasteState`,`remote`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            case 1:
                // A plain INSERT uses SQLite's default conflict handling, which is ABORT.
                return "INSERT INTO `peer_key` (`appInstanceId`,`signPublicKey`,`cryptPublicKey`,`createTime`) VALUES (?,?,?,?)";
            case 2:
                return "INSERT INTO `sync_device` (`appInstanceId`,`appVersion`,`userName`,`deviceId`,`deviceName`,`platformName`,`platformVersion`,`hostInfoJSON`,`port`,`allowSend`,`allowReceive`,`connectState`,`modifyTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 3:
                // OR IGNORE quietly skips a row that would break a constraint such as a unique
                // name or id.
                return "INSERT OR IGNORE INTO `tag` (`id`,`name`,`createTime`) VALUES (nullif(?, 0),?,?)";
            default:
                // With OR IGNORE, inserting the same pasteId and tagId pair twice adds nothing and
                // raises no error whenever the table has a unique constraint on that pair.
                return "INSERT OR IGNORE INTO `paste_tag` (`pasteId`,`tagId`) VALUES (?,?)";
        }
    }
}
