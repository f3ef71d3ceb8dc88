/*
 * Entry point for share intents. It collects the shared stream URIs, text and subject from the
 * launching intent and works out which package sent them. It passes all of this to a
 * ShareHandlingTask launched in this activity's lifecycle scope. SEND gives at most one URI,
 * SEND_MULTIPLE gives a list, and any other action or a null intent leaves the list empty.
 */
package com.mivelor.anypaste;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.Collections;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.AppCompanion;
import unnamed.AppServices;
import unnamed.ShareHandlingTask;

public final class ShareActivity extends ComponentActivity {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppServices services = AppCompanion.getContainer(this);

        Intent intent = getIntent();
        // Stays empty for a null intent, a null or unmatched action, or an absent stream extra.
        List uris = Collections.EMPTY_LIST;
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                int action_hash = action.hashCode();
                // The hash test narrows the action, and equals confirms it. A hash match with
                // different text falls through with no URIs.
                if (action_hash != -1173264947) {
                    if (action_hash == -58484670 && action.equals("android.intent.action.SEND_MULTIPLE")) {
                        ArrayList streams;
                        // API 33 adds getters that take the expected class. Older releases use the
                        // untyped overloads.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM", Uri.class);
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
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        uri = intent.getParcelableExtra("android.intent.extra.STREAM", Uri.class);
                    } else {
                        Parcelable extra = intent.getParcelableExtra("android.intent.extra.STREAM");
                        // Parcelables under the stream key that are not Uri are ignored rather
                        // than cast.
                        if (extra instanceof Uri) {
                            uri = (Uri) extra;
                        }
                    }
                    // Gives an empty list when no URI was found, otherwise a one-element list.
                    uris = CollectionsKt.listOfNotNull(uri);
                }
            }
        }

        CharSequence text = null;
        if (intent != null) {
            text = intent.getCharSequenceExtra("android.intent.extra.TEXT");
        }

        String textContent = text != null ? text.toString() : null;
        String subject = intent != null ? intent.getStringExtra("android.intent.extra.SUBJECT") : null;

        // getCallingPackage is non-null only when the activity was started for a result. Otherwise
        // the referrer's host is used, which can also be null.
        String sourcePackage = getCallingPackage();
        if (sourcePackage == null) {
            Uri referrer = getReferrer();
            sourcePackage = referrer != null ? referrer.getHost() : null;
        }

        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);

        // The lifecycle scope cancels the task if this activity is destroyed before it finishes.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ShareHandlingTask(services, sourcePackage, this, uris, textContent, subject, null));
    }
}
