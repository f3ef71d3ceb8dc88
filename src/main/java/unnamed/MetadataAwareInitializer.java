/*
 * Reads class metadata. When d1 holds data, it is parsed together with d2 into a name resolver and
 * a class proto, which are then read through a context built from the proto's type table. An empty
 * d1 skips the reading.
 */
package unnamed;

import java.util.Objects;

import kotlin.Metadata;

public final class MetadataAwareInitializer extends MetadataHolder {

    public MetadataAwareInitializer(Metadata metadata) {
        String[] d1 = metadata.d1();
        if (d1.length == 0) {
            d1 = null;
        }
        if (d1 != null) {
            RouteKey parsed = MetadataProtoReader.readClassData(d1, metadata.d2());
            MetadataNameResolver nameResolver = (MetadataNameResolver) parsed.first;
            ProtoClass protoClass = (ProtoClass) parsed.second;
            MetadataVersion version = new MetadataVersion(metadata.mv());
            MetadataVersion minimumVersion = new MetadataVersion(1, 4, 0);
            // true when the metadata version is older than 1.4.0
            boolean olderVersion = version.compareVersion(minimumVersion) < 0;
            Objects.requireNonNull(protoClass);
            nameResolver.getClass();
            // requireNonNull throws if the class proto has no type table.
            ClassMetadataReader.read(protoClass, new ReadContext(nameResolver, new ProtoTypeTable(Objects.requireNonNull(protoClass.typeTable)), VersionRequirements.EMPTY, olderVersion, null, 48));
        }
        new MetadataVersion(metadata.mv());
        metadata.xi();
    }

    public MetadataAwareInitializer() {}
}
