package unnamed;

import android.content.Context;

public final class AppServices {

    public final LazyValue service;

    public final LazyValue notifier;

    public final LazyValue database;

    public final LazyValue clipboard;

    public final LazyValue preferences;
    public final Context context;

    public AppServices(Context context) {
        // Throws NullPointerException when context is null.
        context.getClass();
        // Holds the application context, so this object never retains the Context it was given.
        this.context = context.getApplicationContext();
        // Each LazyValue builds its service on the first getValue call. The ServiceFactory integer
        // distinguishes the five.
        this.database = new LazyValue(new ServiceFactory(this, 0));
        this.clipboard = new LazyValue(new ServiceFactory(this, 1));
        this.notifier = new LazyValue(new ServiceFactory(this, 2));
        this.preferences = new LazyValue(new ServiceFactory(this, 3));
        this.service = new LazyValue(new ServiceFactory(this, 4));
    }

    public final ClipboardCapture getPreferences() {
        return (ClipboardCapture) this.preferences.getValue();
    }

    public final AppSettingsStore getDatabase() {
        return (AppSettingsStore) this.database.getValue();
    }

    public final PasteRepository getNotifier() {
        return (PasteRepository) this.notifier.getValue();
    }
}
