package unnamed;

import android.content.Context;

public final class AppServices {

    public final LazyValue keyManager;

    public final LazyValue repository;

    public final LazyValue settings;

    public final LazyValue database;

    public final LazyValue clipboardCapture;
    public final Context context;

    public AppServices(Context context) {
        // Throws NullPointerException when context is null.
        context.getClass();
        // Holds the application context, so this object never retains the Context it was given.
        this.context = context.getApplicationContext();
        // Each LazyValue builds its service on the first getValue call. The ServiceFactory integer
        // distinguishes the five.
        this.settings = new LazyValue(new ServiceFactory(this, 0));
        this.database = new LazyValue(new ServiceFactory(this, 1));
        this.repository = new LazyValue(new ServiceFactory(this, 2));
        this.clipboardCapture = new LazyValue(new ServiceFactory(this, 3));
        this.keyManager = new LazyValue(new ServiceFactory(this, 4));
    }

    public final ClipboardCapture getClipboardCapture() {
        return (ClipboardCapture) this.clipboardCapture.getValue();
    }

    public final AppSettingsStore getSettings() {
        return (AppSettingsStore) this.settings.getValue();
    }

    public final PasteRepository getRepository() {
        return (PasteRepository) this.repository.getValue();
    }
}
