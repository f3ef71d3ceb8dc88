/*
 * Main screen. On creation it asks for notification permission where needed, starts the sync
 * foreground service if the stored setting allows, and hands this activity's callbacks to the view
 * model and a static listener. It then installs Compose content in the window. The view model is
 * created lazily, so it survives configuration changes. Every resume launches a task in the view
 * model's coroutine scope.
 */
package com.mivelor.anypaste;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mivelor.anypaste.sync.SyncService;


import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.ActiveCheck;
import unnamed.ActivityCallback;
import unnamed.ActivityViewModelLambda;
import unnamed.AppCompanion;
import unnamed.MainContent;
import unnamed.MainViewModel;
import unnamed.PermissionResultCallback;
import unnamed.SyncManager;
import unnamed.ViewLayoutParams;
import unnamed.ViewModelTask;

public final class MainActivity extends ComponentActivity {

    public static final int DEFAULT_FLAGS;

    /**
     * Null until onCreate assigns it from SyncManager's companion.
     */
    public SyncManager syncManager;

    public final ViewModelLazy viewModelDelegate;

    public final ActivityResultLauncher permissionRequester;

    static {
        DEFAULT_FLAGS = 0;
    }

    public MainActivity() {
        ActivityViewModelLambda factoryProducer = new ActivityViewModelLambda(this, 0);
        // The arguments follow ViewModelLazy's order of class, store producer, factory producer
        // and extras producer, so lambdas 1, 0 and 2 supply those producers; nothing is built
        // until getValue.
        this.viewModelDelegate = new ViewModelLazy(JvmClassMappingKt.getKotlinClass(MainViewModel.class), new ActivityViewModelLambda(this, 1), factoryProducer, new ActivityViewModelLambda(this, 2));
        // Registers the permission request with the activity's result registry before the activity starts
        ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
        PermissionResultCallback callback = new PermissionResultCallback();
        this.permissionRequester = registerForActivityResult(contract, callback);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.syncManager = SyncManager.Companion.getInstance(this);
        // The request runs only on API 33 and later, where posting notifications needs a runtime
        // grant, and only when it is not granted yet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            // The launch is asynchronous, so onCreate carries on without waiting for the user's
            // answer.
            this.permissionRequester.launch("android.permission.POST_NOTIFICATIONS");
        }
        // A missing syncEnabled key counts as true, so sync starts unless false has been stored.
        if (AppCompanion.getContainer(this).getSettings().preferences.getBoolean("syncEnabled", true)) {
            startForegroundService(new Intent(this, SyncService.class));
        }
        ((MainViewModel) this.viewModelDelegate.getValue()).eventHandler = new ActivityCallback(this, 0);
        // The listener is static, so it keeps the newest MainActivity's callback until it is
        // replaced.
        ActiveCheck.listener = new ActivityCallback(this, 1);
        MainContent mainContent = new MainContent(this, 0);
        Function2 content = ComposableLambdaKt.composableLambdaInstance(1135915209, true, mainContent);
        ViewGroup wrapperHost = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        l1:
        {
            // Reuses an existing compose host if one is already attached
            View toReuse = wrapperHost.getChildAt(0);
            ComposeView existingView = toReuse instanceof ComposeView ? (ComposeView) toReuse : null;
            if (existingView != null) {
                // A null parent context makes the view use the window's own recomposer.
                existingView.setParentCompositionContext(null);
                existingView.setContent(content);
                break l1;
            }

            ComposeView wrapperView = new ComposeView(this);
            wrapperView.setParentCompositionContext(null);
            wrapperView.setContent(content);
            // ComposeView looks up these three owners in the view tree when it attaches, so they
            // are tagged on the decor view before setContentView. Owners that are already set are
            // left untouched.
            View decorView = getWindow().getDecorView();
            if (ViewTreeLifecycleOwner.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this);
            }
            if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this);
            }
            if (ViewTreeSavedStateRegistryOwner.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }
            setContentView(wrapperView, ViewLayoutParams.WRAP_CONTENT_PARAMS);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainViewModel viewModel = (MainViewModel) this.viewModelDelegate.getValue();
        // The job lives in the view model's scope, so pausing or recreating the activity does not
        // cancel it. Only clearing the view model does.
        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ViewModelTask(viewModel, null, 1));
    }
}
