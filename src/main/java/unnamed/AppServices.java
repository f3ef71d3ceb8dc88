/*
 * Holds the application context and five services, each wrapped in a Lazy that runs its
 * ServiceFactory once, on first access. The getters cast the Lazy value to the service's type. The
 * application context is stored before any Lazy field is assigned, so it is already set when a
 * factory runs.
 */
package unnamed;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AppServices {

    public final Lazy keyManager;

    public final Lazy repository;

    public final Lazy settings;

    public final Lazy database;

    public final Lazy clipboardCapture;
    public final Context context;

    public AppServices(Context context) {
        // Throws NullPointerException at once if the context is null.
        context.getClass();
        // Keeps the application-wide context rather than the caller's, so holding it here does not
        // keep an activity alive.
        this.context = context.getApplicationContext();
        // Each Lazy builds its service on the first getValue call. The ServiceFactory integer
        // distinguishes the five.
        this.settings = LazyKt.lazy(new ServiceFactory(this, 0));
        this.database = LazyKt.lazy(new ServiceFactory(this, 1));
        this.repository = LazyKt.lazy(new ServiceFactory(this, 2));
        this.clipboardCapture = LazyKt.lazy(new ServiceFactory(this, 3));
        this.keyManager = LazyKt.lazy(new ServiceFactory(this, 4));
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
