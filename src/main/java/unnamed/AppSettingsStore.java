/*
 * Keeps the app's user settings in one private SharedPreferences file named "anypaste": a device
 * name with a fallback to the system name, a per-install random id, the item types to capture and
 * a size limit, the list view mode, cleanup rules and the history filter. Enum settings are stored
 * by their name() and read back by matching that name, so renaming an enum constant drops or
 * resets stored values. Missing or unusable values fall back to defaults, and every write goes
 * through apply().
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppSettingsStore {
    public final Context appContext;
    public final SharedPreferences preferences;

    public AppSettingsStore(Context context) {
        // The application context is kept rather than the caller's context, so holding this store
        // does not keep an Activity alive.
        this.appContext = context.getApplicationContext();
        this.preferences = this.appContext.getSharedPreferences("anypaste", Context.MODE_PRIVATE);
    }

    /**
     * A null or all-whitespace name is stored as "", and getDeviceName treats a blank value as
     * unset, so this is also how the override gets cleared.
     */
    public final void setDeviceNameOverride(String str) {
        String trimmed;
        SharedPreferences.Editor editor = this.preferences.edit();
        if (str != null) {
            trimmed = StringsKt.trim(str).toString();
        } else {
            trimmed = null;
        }
        if (trimmed == null) {
            trimmed = "";
        }
        editor.putString("deviceNameOverride", trimmed);
        editor.apply();
    }

    /**
     * Uses the Global "device_name" setting when it can be read and is not blank. Any exception
     * while reading becomes a Failure and then null, so it falls through to the fallback.
     */
    public final String getSystemDeviceName() {
        Object result;
        Context context = this.appContext;
        try {
            result = Settings.Global.getString(context.getContentResolver(), "device_name");
        } catch (Throwable error) {
            result = new Result.Failure(error);
        }
        if (result instanceof Result.Failure) {
            result = null;
        }
        String str = (String) result;
        if (str != null) {
            if (StringsKt.isBlank(str)) {
                str = null;
            }
            if (str != null) {
                return str;
            }
        }
        // The fallback capitalises the manufacturer's first letter with the root locale and
        // appends the model, e.g. "abc" and "Z1" give "Abc Z1". An empty manufacturer gives " Z1".
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.length() > 0) {
            String substring = manufacturer.substring(0, 1);
            Locale locale = Locale.ROOT;
            String upperCase = substring.toUpperCase(locale);
            manufacturer = upperCase + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    /**
     * A stored override that is not blank wins; otherwise the name is worked out again on each
     * call by getSystemDeviceName.
     */
    public final String getDeviceName() {
        String str = this.preferences.getString("deviceNameOverride", null);
        if (str != null) {
            if (StringsKt.isBlank(str)) {
                str = null;
            }
            if (str != null) {
                return str;
            }
        }
        return getSystemDeviceName();
    }

    /**
     * The first call makes a random UUID and saves it, and later calls return the saved string.
     * apply() writes in the background, so the value only survives if that write finishes.
     */
    public final String getOrCreateInstanceId() {
        SharedPreferences sharedPreferences = this.preferences;
        String string = sharedPreferences.getString("appInstanceId", null);
        if (string == null) {
            string = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("appInstanceId", string);
            editor.apply();
        }
        return string;
    }

    public final CaptureSettings getCaptureSettings() {
        SharedPreferences sharedPreferences = this.preferences;
        // A missing key gives DEFAULT_TYPES. A stored empty set gives an empty set, not the
        // defaults, and names that match no ItemType are dropped.
        Set<String> stringSet = sharedPreferences.getStringSet("captureTypes", null);
        Set types;
        if (stringSet != null) {
            ArrayList arrayList = new ArrayList();
            for (String str : stringSet) {
                EnumEntries entries = ItemType.ENTRIES;
                Iterator iterator = entries.iterator();
                Object match;
                // look up the stored name among the item types
                do {
                    if (!iterator.hasNext()) {
                        match = null;
                        break;
                    }
                    match = iterator.next();
                } while (!Intrinsics.areEqual(((ItemType) match).name(), str));
                ItemType itemType = (ItemType) match;
                if (itemType != null) {
                    arrayList.add(itemType);
                }
            }
            types = CollectionsKt.toSet(arrayList);
        } else {
            types = CaptureSettings.DEFAULT_TYPES;
        }
        // The default size limit is 26214400 bytes, which is 25 × 1024 × 1024.
        return new CaptureSettings(types, sharedPreferences.getLong("captureMaxBytes", 26214400L));
    }

    /**
     * Mirrors getCaptureSettings: the types are written as a set of their names, together with the
     * byte limit.
     */
    public final void setCaptureSettings(CaptureSettings captureSettings) {
        SharedPreferences.Editor editor = this.preferences.edit();
        Iterable iterable = (Iterable) captureSettings.captureTypes;
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator it = iterable.iterator();
        while (it.hasNext()) {
            arrayList.add(((ItemType) it.next()).name());
        }
        editor.putStringSet("captureTypes", CollectionsKt.toSet(arrayList));
        editor.putLong("captureMaxBytes", captureSettings.maxBytes);
        editor.apply();
    }

    /**
     * A missing key becomes "", and valueOf then throws. That failure, like an unknown name, makes
     * the method return GRID.
     */
    public final ViewMode getViewMode() {
        Object result;
        Object mode;
        SharedPreferences sharedPreferences = this.preferences;
        try {
            String str = sharedPreferences.getString("viewMode", null);
            if (str == null) {
                str = "";
            }
            result = ViewMode.valueOf(str);
        } catch (Throwable error) {
            result = new Result.Failure(error);
        }
        ViewMode viewMode = ViewMode.GRID;
        if (!(result instanceof Result.Failure)) {
            mode = result;
        } else {
            mode = viewMode;
        }
        return (ViewMode) mode;
    }

    public final void setCleanupSettings(CleanupSettings cleanupSettings) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt("cleanupMaxAgeDays", cleanupSettings.maxAgeDays);
        editor.putInt("cleanupMaxCount", cleanupSettings.maxCount);
        editor.putBoolean("cleanupEnabled", cleanupSettings.enabled);
        editor.apply();
    }

    public final CleanupSettings getCleanupSettings() {
        // The defaults are cleanup off, 30 days and 1000 items.
        return new CleanupSettings(this.preferences.getBoolean("cleanupEnabled", false),
                this.preferences.getInt("cleanupMaxAgeDays", 30), this.preferences.getInt("cleanupMaxCount", 1000));
    }

    /** The type the history shows; null shows every type. */
    public final ItemType getFilterType() {
        String name = this.preferences.getString("filterType", null);
        return name == null ? null : ItemType.valueOf(name);
    }

    public final void setFilterType(ItemType type) {
        // Passing null to putString removes the key in SharedPreferences, so getFilterType returns
        // null afterwards.
        this.preferences.edit().putString("filterType", type == null ? null : type.name()).apply();
    }
}
