/*
 * Packs many unrelated one-argument functions into one Function1, chosen by id. Some ids return a
 * fixed value without doing anything. Others set a flag, configure timeouts, or filter network
 * interfaces and map their IPv4 addresses to WireHostInfo values. Still others read sync device
 * and tag rows, decompress clip text, build delete-around-cursor commands, or rebuild slider
 * state. Case 11 builds new instances with ids 13 and 14 as its filter and mapper.
 */
package unnamed;

import com.mivelor.anypaste.data.SyncDeviceEntity;
import com.mivelor.anypaste.data.TagEntity;
import com.mivelor.anypaste.kit.WireHostInfo;
import com.mivelor.anypaste.sync.SyncService;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SwitchFunction2 implements Function1 {
    /**
     * Fixed at construction; ids 0 through 28 have their own case, and every other id falls to the
     * default.
     */
    public final int id;

    public SwitchFunction2(int i) {
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 0:
                // Returns the boxed integer 0 whatever the argument.
                return 0;
            case 1:
                return Unit.a;
            case 2:
                return Unit.a;
            case 3:
                PropertyReceiver propertyReceiver = (PropertyReceiver) obj;
                // Stores TRUE under ColorKeys.flagKey on the receiver.
                propertyReceiver.set(ColorKeys.flagKey, Boolean.TRUE);
                return Unit.a;
            case 4:
                return Unit.a;
            case 5:
                return Unit.a;
            case 6:
                TimeoutConfig timeoutConfig = (TimeoutConfig) obj;
                // Each value passes TimeoutConfig.check before it is stored: the connect timeout
                // gets 3000, and both the socket timeout and linger get 30000.
                Long connectTimeout = 3000L;
                TimeoutConfig.check(connectTimeout);
                timeoutConfig._connectTimeout = connectTimeout;
                Long socketTimeout = 30000L;
                TimeoutConfig.check(socketTimeout);
                timeoutConfig._soTimeout = socketTimeout;
                TimeoutConfig.check(socketTimeout);
                timeoutConfig._soLinger = socketTimeout;
                return Unit.a;
            case 7:
                return Unit.a;
            case 8:
                return Unit.a;
            case 9:
                NetworkInterface networkInterface = (NetworkInterface) obj;
                try {
                    // An interface counts only if it is up, not loopback and not virtual; these
                    // queries declare SocketException, which is rethrown unwrapped.
                    return Boolean.valueOf(networkInterface.isUp() && !networkInterface.isLoopback() && !networkInterface.isVirtual());
                } catch (SocketException e) {
                    throw rethrow(e);
                }
            case 10:
                String name = ((NetworkInterface) obj).getName();
                // Lowercasing with Locale.ROOT keeps the prefix test the same under any default
                // locale; names beginning with tun, ppp or rmnet match.
                String strLowerCase = name.toLowerCase(Locale.ROOT);
                return Boolean.valueOf(StringHelpers.startsWith(strLowerCase, "tun", false) || StringHelpers.startsWith(strLowerCase, "ppp", false) || StringHelpers.startsWith(strLowerCase, "rmnet", false));
            case 11:
                List<InterfaceAddress> interfaceAddresses = ((NetworkInterface) obj).getInterfaceAddresses();
                // The address list is wrapped as a kind 1 IterableSource, filtered by case 13 and
                // mapped by case 14. The result is a sequence of WireHostInfo rather than a list.
                IterableSource addresses = new IterableSource(1, interfaceAddresses);
                FilteringSequence ipv4Addresses = new FilteringSequence(addresses, true, new SwitchFunction2(13));
                return new TransformingSequence(ipv4Addresses, new SwitchFunction2(14));
            case 12:
                WireHostInfo wireHostInfo = (WireHostInfo) obj;
                // True when the host address is not a private address.
                return Boolean.valueOf(!InetAddressUtils.isPrivateAddress(wireHostInfo.getHostAddress()));
            case 13:
                // Keeps only IPv4 addresses.
                return Boolean.valueOf(((InterfaceAddress) obj).getAddress() instanceof Inet4Address);
            case 14:
                InterfaceAddress interfaceAddress = (InterfaceAddress) obj;
                short networkPrefixLength = interfaceAddress.getNetworkPrefixLength();
                String hostAddress2 = interfaceAddress.getAddress().getHostAddress();
                // A null host address becomes an empty string, so WireHostInfo always gets a
                // non-null address along with the prefix length.
                if (hostAddress2 == null) {
                    hostAddress2 = "";
                }
                return new WireHostInfo(networkPrefixLength, hostAddress2, 0L, 4, null);
            case 15:
                DbConnection connection = (DbConnection) obj;
                // Rows come back ordered by deviceName, ignoring case. Column indices are resolved
                // by name once before the loop, and columnIndexOrThrow fails before any row is
                // read if a column is missing.
                DbStatement statement = connection.prepare("SELECT * FROM sync_device ORDER BY deviceName COLLATE NOCASE ASC");
                try {
                    int appInstanceIdIndex = RuntimeHelpers.columnIndexOrThrow(statement, "appInstanceId");
                    int appVersionIndex = RuntimeHelpers.columnIndexOrThrow(statement, "appVersion");
                    int userNameIndex = RuntimeHelpers.columnIndexOrThrow(statement, "userName");
                    int deviceIdIndex = RuntimeHelpers.columnIndexOrThrow(statement, "deviceId");
                    int deviceNameIndex = RuntimeHelpers.columnIndexOrThrow(statement, "deviceName");
                    int platformNameIndex = RuntimeHelpers.columnIndexOrThrow(statement, "platformName");
                    int platformVersionIndex = RuntimeHelpers.columnIndexOrThrow(statement, "platformVersion");
                    int hostInfoJsonIndex = RuntimeHelpers.columnIndexOrThrow(statement, "hostInfoJSON");
                    int portIndex = RuntimeHelpers.columnIndexOrThrow(statement, "port");
                    int allowSendIndex = RuntimeHelpers.columnIndexOrThrow(statement, "allowSend");
                    int allowReceiveIndex = RuntimeHelpers.columnIndexOrThrow(statement, "allowReceive");
                    int connectStateIndex = RuntimeHelpers.columnIndexOrThrow(statement, "connectState");
                    int modifyTimeIndex = RuntimeHelpers.columnIndexOrThrow(statement, "modifyTime");
                    ArrayList arrayList = new ArrayList();
                    while (statement.step()) {
                        // Integer columns are read as long and narrowed to int, except modifyTime,
                        // which stays long; the constructor arguments follow the lookup order
                        // above.
                        arrayList.add(new SyncDeviceEntity(statement.getText(appInstanceIdIndex), statement.getText(appVersionIndex), statement.getText(userNameIndex), statement.getText(deviceIdIndex), statement.getText(deviceNameIndex), statement.getText(platformNameIndex), statement.getText(platformVersionIndex), statement.getText(hostInfoJsonIndex), (int) statement.getLong(portIndex), (int) statement.getLong(allowSendIndex), (int) statement.getLong(allowReceiveIndex), (int) statement.getLong(connectStateIndex), statement.getLong(modifyTimeIndex)));
                    }
                    // An empty table yields an empty list.
                    return arrayList;
                } finally {
                    // The statement is closed whether reading succeeds or throws.
                    statement.close();
                }
            case 16:
                ClipItem clipItem = (ClipItem) obj;
                // Decompresses the clip item and decodes the bytes with the charset held in
                // Charsets.a.
                return new String(GzipUtil.gzipUncompression(clipItem), Charsets.a);
            case 17:
                // Hands the clip item to SyncService for processing and returns its result.
                return SyncService.processClipItem((ClipItem) obj);
            case 18:
                ByteSink chunkedOutput = (ByteSink) obj;
                ByteSink body = new ByteSink();
                // The size is cast to int before splitting. For example, 70000 is 0x011170, which
                // writes byte 0x01 and then short 0x1170.
                int size = (int) body.size;
                // 24-bit length prefix: high byte first, then the low 16 bits
                chunkedOutput.writeByte((byte) (size >>> 16 & 255));
                chunkedOutput.writeShort((short) (size & 65535));
                chunkedOutput.append(body);
                return Unit.a;
            case 19:
                DbConnection tagConnection = (DbConnection) obj;
                // Tags come back ordered by name, ignoring case. As with devices, the statement is
                // closed in finally, and an empty table gives an empty list.
                DbStatement tagStatement = tagConnection.prepare("SELECT * FROM tag ORDER BY name COLLATE NOCASE ASC");
                try {
                    int idIndex = RuntimeHelpers.columnIndexOrThrow(tagStatement, "id");
                    int nameIndex = RuntimeHelpers.columnIndexOrThrow(tagStatement, "name");
                    int createTimeIndex = RuntimeHelpers.columnIndexOrThrow(tagStatement, "createTime");
                    ArrayList arrayList2 = new ArrayList();
                    while (tagStatement.step()) {
                        arrayList2.add(new TagEntity(tagStatement.getLong(idIndex), tagStatement.getText(nameIndex), tagStatement.getLong(createTimeIndex)));
                    }
                    return arrayList2;
                } finally {
                    tagStatement.close();
                }
            case 20:
                return Unit.a;
            case 21:
                return UnitValue.INSTANCE;
            case 22: {
                TextSelectionState state = (TextSelectionState) obj;
                String text = state.annotated.text;
                // The low 32 bits of selection hold the cursor offset used here.
                int cursor = (int) (state.selection & 0xffffffffL);
                int previousOffset;
                // At offset 0 there is nothing before the cursor, so the result is null.
                if (cursor > 0) {
                    EmojiSupport emojiSupport = RuntimeHelpers.emojiSupportOrNull();
                    if (emojiSupport == null) {
                        // With no emoji support, exactly one code point is stepped back. In "a😀"
                        // with cursor 3 this gives offset 1, so two chars are deleted.
                        previousOffset = Character.offsetByCodePoints(text, cursor, -1);
                    } else {
                        previousOffset = emojiSupport.emojiStart(text, cursor - 1);
                        // A negative emoji start falls back to a one-code-point step.
                        if (previousOffset < 0) {
                            previousOffset = Character.offsetByCodePoints(text, cursor, -1);
                        }
                    }
                } else {
                    previousOffset = -1;
                }
                if (previousOffset != -1) {
                    // Deletes cursor minus previousOffset chars before the cursor and none after.
                    return new DeleteSurroundingCommand((int) (state.selection & 0xffffffffL) - previousOffset, 0);
                }
                return null;
            }
            case 23: {
                TextSelectionState state = (TextSelectionState) obj;
                String text = state.annotated.text;
                // nextCharBreak returns -1 when there is no later break, which yields null;
                // otherwise the gap from the cursor is deleted after it.
                int nextOffset = RuntimeHelpers.nextCharBreak((int) (state.selection & 0xffffffffL), text);
                if (nextOffset != -1) {
                    return new DeleteSurroundingCommand(0, nextOffset - (int) (state.selection & 0xffffffffL));
                }
                return null;
            }
            case 24: {
                TextSelectionState state = (TextSelectionState) obj;
                // Cases 24 to 27 share one pattern. A boundary or limit before the cursor deletes
                // backwards, and one after deletes forwards; a null boundary yields null. For
                // example, cursor 10 with a preceding boundary at 4 deletes 6 chars before.
                Number boundary = state.precedingBoundary();
                if (boundary != null) {
                    return new DeleteSurroundingCommand((int) (0xffffffffL & state.selection) - boundary.intValue(), 0);
                }
                return null;
            }
            case 25: {
                TextSelectionState state = (TextSelectionState) obj;
                // Deletes from the cursor up to the following boundary.
                Number boundary = state.followingBoundary();
                if (boundary != null) {
                    return new DeleteSurroundingCommand(0, boundary.intValue() - (int) (0xffffffffL & state.selection));
                }
                return null;
            }
            case 26: {
                TextSelectionState state = (TextSelectionState) obj;
                // Same backward deletion, using the preceding limit instead of a boundary.
                Number boundary = state.precedingLimit();
                if (boundary != null) {
                    return new DeleteSurroundingCommand((int) (0xffffffffL & state.selection) - boundary.intValue(), 0);
                }
                return null;
            }
            case 27: {
                TextSelectionState state = (TextSelectionState) obj;
                // Same forward deletion, using the following limit.
                Number boundary = state.followingLimit();
                if (boundary != null) {
                    return new DeleteSurroundingCommand(0, boundary.intValue() - (int) (0xffffffffL & state.selection));
                }
                return null;
            }
            case 28:
                List list = (List) obj;
                Object obj2 = list.get(1);
                // Element 1 is a Boolean choosing Vertical when true and Horizontal when false;
                // element 0 is the float value.
                Orientation orientation = ((Boolean) obj2).booleanValue() ? Orientation.Vertical : Orientation.Horizontal;
                Object obj3 = list.get(0);
                float floatValue = (Float) obj3;
                return new SliderState(orientation, floatValue);
            default:
                return Unit.a;
        }
    }

    // Rethrows a checked exception without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unwrapped.
        // The RuntimeException return type lets callers write throw rethrow(e), which ends the
        // branch for the compiler.
        throw (T) thrown;
    }
}
