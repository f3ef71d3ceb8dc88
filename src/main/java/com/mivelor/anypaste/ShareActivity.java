package com.mivelor.anypaste;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ActiveCheck;
import unnamed.AppCompanion;
import unnamed.AppContainer;
import unnamed.BaseComponentActivity;
import unnamed.BaseLifecycle;
import unnamed.CoroutineDispatchers;
import unnamed.CoroutineLaunch;
import unnamed.EmptyLists;
import unnamed.IntentStreams;
import unnamed.Jobs;
import unnamed.LifecycleBoundScope;
import unnamed.ListBuilders;
import unnamed.MainDispatcherProvider;
import unnamed.ScopeContext;
import unnamed.ScopeHolder;
import unnamed.ScopeRegistrationTask;
import unnamed.ShareHandlingTask;
import unnamed.SupervisorHandle;

public final class ShareActivity extends BaseComponentActivity {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnyPasteApp.Companion.getClass();
        AppContainer services = AppCompanion.getContainer(this);

        Intent intent = getIntent();
        // Any other action, a null intent or a missing stream extra leaves the list empty.
        List uris = EmptyLists.EMPTY;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                int action_hash = action.hashCode();
                // The hash only preselects a branch. equals confirms the action, so a colliding
                // string falls through with the empty list.
                if (action_hash != -1173264947) {
                    if (action_hash == -58484670 && action.equals("android.intent.action.SEND_MULTIPLE")) {
                        ArrayList streams;
                        // From API 33 the typed extra getters are used. Older releases use the
                        // untyped, deprecated ones.
                        if (Build.VERSION.SDK_INT >= 33) {
                            streams = IntentStreams.getStreamList(intent);
                            if (streams != null) {
                                uris = streams;
                            }
                        } else {
                            streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                            if (streams != null) {
                                uris = streams;
                            }
                        }
                    }
                } else if (action.equals("android.intent.action.SEND")) {
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= 33) {
                        uri = (Uri) IntentStreams.getStream(intent);
                    } else {
                        // On older releases the extra is used only when it is a Uri, and any other
                        // Parcelable is dropped.
                        Parcelable extra = intent.getParcelableExtra("android.intent.extra.STREAM");
                        if (extra instanceof Uri) {
                            uri = (Uri) extra;
                        }
                    }
                    uris = ListBuilders.singletonListOf(uri);
                }
            }
        }

        CharSequence text = null;
        if (intent != null) {
            text = intent.getCharSequenceExtra("android.intent.extra.TEXT");
        }

        String textContent = text != null ? text.toString() : null;
        String subject = intent != null ? intent.getStringExtra("android.intent.extra.SUBJECT") : null;

        // getCallingPackage is null unless the activity was started for a result, so the referrer
        // host is the fallback. Both can be null.
        String sourcePackage = getCallingPackage();
        if (sourcePackage == null) {
            Uri referrer = getReferrer();
            sourcePackage = referrer != null ? referrer.getHost() : null;
        }

        BaseLifecycle lifecycle = lifecycleRegistry;
        lifecycle.getClass();
        ScopeHolder holder = lifecycle.scopeHolder;
        LifecycleBoundScope scope;
        // Lazily creates the lifecycle-bound scope, racing other threads through compare-and-set
        l1:
        while (true) {
            scope = (LifecycleBoundScope) holder.ref.get();
            if (scope != null) {
                break;
            }
            SupervisorHandle job = Jobs.supervisorJob();
            CoroutineDispatchers dispatchers = CoroutineDispatchers.INSTANCE;
            ScopeContext context = ActiveCheck.combine(job, MainDispatcherProvider.dispatcher.immediate);
            scope = new LifecycleBoundScope(lifecycle, context);
            AtomicReference ref = holder.ref;
            // The compare-and-set is retried only while the slot is still empty.
            do {
                if (ref.compareAndSet(null, scope)) {
                    CoroutineDispatchers registeredDispatchers = CoroutineDispatchers.INSTANCE;
                    // Only the thread whose compare-and-set succeeded launches the registration,
                    // so it runs once per scope.
                    CoroutineLaunch.launch(scope, MainDispatcherProvider.dispatcher.immediate, null, new ScopeRegistrationTask(scope, null, 9), 2);
                    break l1;
                }
            } while (ref.get() == null);
        }

        CoroutineLaunch.launch(scope, null, null, new ShareHandlingTask(services, sourcePackage, this, uris, textContent, subject, null), 3);
    }
}
