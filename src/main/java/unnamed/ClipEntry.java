/*
 * Holds one clipboard item as an immutable value: a type tag, identifiers, a hash and a size, plus
 * optional fields that only some types fill. `toJson` always writes the common fields, then picks
 * the type-specific fields by the type's ordinal. `equals` and `hashCode` compare every field in
 * the same order, so two entries with identical content are interchangeable as map keys.
 * `toString` dumps every field, used or not.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.*;

public final class ClipEntry {
  /**
   * Stores every argument as given; callers must pass non-null `identifiers`, `hash`,
   * `fileInfoTreeMap` and `relativePathList`, because `hashCode` dereferences them without a null
   * check.
   */
  public ClipEntry(ItemType type, List identifiers, String hash, long size,
          String text, String url, String urlTitle, String html,
          String rtf, int color, long count, Map fileInfoTreeMap,
          List relativePathList) {
    this.type = type;
    this.identifiers = identifiers;
    this.hash = hash;
    this.size = size;
    this.text = text;
    this.url = url;
    this.urlTitle = urlTitle;
    this.html = html;
    this.rtf = rtf;
    this.color = color;
    this.count = count;
    this.fileInfoTreeMap = fileInfoTreeMap;
    this.relativePathList = relativePathList;
  }

  // Parameters whose bit is set in the mask fall back to their defaults.
  public ClipEntry(ItemType type, List identifiers, String hash, long size,
          String text, String url, String urlTitle, String html,
          String rtf, int color, long count,
          LinkedHashMap fileInfoTreeMap, ArrayList relativePathList, int mask) {
    // Only bits 16 through 4096 are tested, so `type`, `identifiers`, `hash` and `size` are always
    // taken as passed. For example, mask 48 (16 | 32) yields null `text` and `url` and keeps the
    // rest. Mask 6144 swaps both file collections for the shared empty instances.
    this(type, identifiers, hash, size,
        (mask & 16) != 0 ? null : text,
        (mask & 32) != 0 ? null : url,
        (mask & 64) != 0 ? null : urlTitle,
        (mask & 128) != 0 ? null : html,
        (mask & 256) != 0 ? null : rtf,
        (mask & 512) != 0 ? 0 : color,
        (mask & 1024) != 0 ? 0L : count,
        (mask & 2048) != 0 ? java.util.Collections.emptyMap() : fileInfoTreeMap,
        (mask & 4096) != 0 ? java.util.Collections.emptyList() : relativePathList);
  }

  public final ItemType type;
  public final List identifiers;
  public final String hash;
  public final long size;
  public final String text;
  public final String url;
  public final String urlTitle;
  public final String html;
  public final String rtf;
  public final int color;
  public final long count;
  public final Map fileInfoTreeMap;
  public final List relativePathList;
  public static final ClipItemFactory Companion = new ClipItemFactory();

  /**
   * `%08X` prints the 32-bit colour as eight uppercase hex digits with no sign, so color -1 gives
   * "#FFFFFFFF" and 255 gives "#000000FF".
   */
  public final String colorHex() {
    return String.format("#%08X", this.color);
  }

  /**
   * Builds the JSON object in insertion order: type, identifiers, hash and size first, then the
   * fields for this item type.
   */
  public final String toJson() {
    Json json = WireJson.codec;
    KSerializer serializer = JsonObject.Companion.serializer();
    JsonObjectBuilder builder = new JsonObjectBuilder();
    JsonElementBuildersKt.put(builder, "type", this.type.serialName);
    // The identifier list is flattened into one comma-joined string rather than a JSON array, so
    // ["a","b"] becomes "a,b".
    builder.put("identifiers", JsonElementKt.JsonPrimitive(String.join(",", this.identifiers)));
    builder.put("hash", JsonElementKt.JsonPrimitive(this.hash));
    JsonElementBuildersKt.put(builder, "size", this.size);
    // Cases depend on the declaration order of `ItemType`; reordering its constants silently
    // changes which fields are written. Ordinals 3 and 4 share the file-style output.
    switch(this.type.ordinal()) {
      case 0:
        builder.put("text", JsonElementKt.JsonPrimitive(this.text));
        break;
      case 1:
        builder.put("url", JsonElementKt.JsonPrimitive(this.url));
        // `extraInfo` is written only when a title exists, so a URL item without a title has no
        // `extraInfo` key at all.
        if (this.urlTitle != null) {
          Map extraInfo = new LinkedHashMap<>();
          extraInfo.put("title", JsonElementKt.JsonPrimitive(this.urlTitle));
          builder.put("extraInfo", new JsonObject(extraInfo));
        }
        break;
      case 2:
        builder.put("html", JsonElementKt.JsonPrimitive(this.html));
        break;
      case 3:
      case 4:
        JsonElementBuildersKt.put(builder, "count", this.count);
        ArrayList paths = new ArrayList<>();
        // Each element must be a `String`, and each map value below must be a `FileInfo`; anything
        // else fails with a ClassCastException.
        Iterator iterator = this.relativePathList.iterator();
        while (iterator.hasNext()) {
          paths.add(JsonElementKt.JsonPrimitive((String) iterator.next()));
        }
        builder.put("relativePathList", new JsonArray(paths));
        Map fileInfos = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) this.fileInfoTreeMap.entrySet()) {
          fileInfos.put((String) entry.getKey(), ((FileMetadata) entry.getValue()).toJsonObject());
        }
        builder.put("fileInfoTreeMap", new JsonObject(fileInfos));
        break;
      case 5:
        builder.put("rtf", JsonElementKt.JsonPrimitive(this.rtf));
        break;
      case 6:
        JsonElementBuildersKt.put(builder, "color", this.color);
        break;
      // Unknown ordinals throw NoWhenBranchMatchedException.
      default:
        throw new kotlin.NoWhenBranchMatchedException();
    }
    return json.encodeToString(serializer, builder.build());
  }

  @Override
  public String toString() {
    // The label printed here is "PasteItem", not the class name, and null optional fields print as
    // "null".
    StringBuilder builder = new StringBuilder("PasteItem(type=").append(this.type).append(", identifiers=").append(this.identifiers).append(", hash=").append(this.hash).append(", size=").append(this.size).append(", text=").append(this.text).append(", url=").append(this.url).append(", urlTitle=").append(this.urlTitle).append(", html=").append(this.html).append(", rtf=").append(this.rtf).append(", color=").append(this.color).append(", count=").append(this.count).append(", fileInfoTreeMap=").append(this.fileInfoTreeMap).append(", relativePathList=").append(this.relativePathList).append(')');
    return builder.toString();
  }

  @Override
  public int hashCode() {
    // Uses the usual 31-multiplier fold in field order, with 0 for each null optional string.
    // Hashing a null `identifiers`, `hash` or collection throws NullPointerException.
    int result = this.type.hashCode();
    result = result * 31 + this.identifiers.hashCode();
    result = result * 31 + this.hash.hashCode();
    result = result * 31 + Long.hashCode(this.size);
    result = (result * 31) + (this.text == null ? 0 : this.text.hashCode());
    result = (result * 31) + (this.url == null ? 0 : this.url.hashCode());
    result = (result * 31) + (this.urlTitle == null ? 0 : this.urlTitle.hashCode());
    result = (result * 31) + (this.html == null ? 0 : this.html.hashCode());
    result = (result * 31) + (this.rtf == null ? 0 : this.rtf.hashCode());
    result = result * 31 + this.color;
    result = result * 31 + Long.hashCode(this.count);
    result = result * 31 + this.fileInfoTreeMap.hashCode();
    result = result * 31 + this.relativePathList.hashCode();
    return result;
  }

  @Override
  public boolean equals(Object other) {
    // Checks the same fields as `hashCode`, in the same order, so equal entries always hash alike.
    // `type` is compared by identity because it is an enum constant.
    if (this == other) {
      return true;
    } else if (!(other instanceof ClipEntry)) {
      return false;
    } else {
      ClipEntry that = (ClipEntry)other;
      if (this.type != that.type) {
        return false;
      } else if (!Intrinsics.areEqual(this.identifiers, that.identifiers)) {
        return false;
      } else if (!Intrinsics.areEqual(this.hash, that.hash)) {
        return false;
      } else if (this.size != that.size) {
        return false;
      } else if (!Intrinsics.areEqual(this.text, that.text)) {
        return false;
      } else if (!Intrinsics.areEqual(this.url, that.url)) {
        return false;
      } else if (!Intrinsics.areEqual(this.urlTitle, that.urlTitle)) {
        return false;
      } else if (!Intrinsics.areEqual(this.html, that.html)) {
        return false;
      } else if (!Intrinsics.areEqual(this.rtf, that.rtf)) {
        return false;
      } else if (this.color != that.color) {
        return false;
      } else if (this.count != that.count) {
        return false;
      } else if (!Intrinsics.areEqual(this.fileInfoTreeMap, that.fileInfoTreeMap)) {
        return false;
      } else {
        return Intrinsics.areEqual(this.relativePathList, that.relativePathList);
      }
    }
  }
}
