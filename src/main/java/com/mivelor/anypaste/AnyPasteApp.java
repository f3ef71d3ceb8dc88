/*
 * Application subclass that stores itself in a static volatile field once onCreate runs, and holds
 * a value computed lazily on first access.
 */
package com.mivelor.anypaste;

import android.app.Application;

import unnamed.AppCompanion;
import unnamed.IndexedLambda;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class AnyPasteApp extends Application {

    public static volatile AnyPasteApp instance;

    public final Lazy graph = LazyKt.lazy(new IndexedLambda(5, this));

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static final AppCompanion Companion = new AppCompanion();
}
