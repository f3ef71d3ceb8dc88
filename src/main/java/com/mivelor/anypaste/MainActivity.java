package com.mivelor.anypaste;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mivelor.anypaste.sync.SyncService;

import java.util.LinkedHashMap;

import unnamed.ActiveCheck;
import unnamed.ActivityCallback;
import unnamed.ActivityViewModelLambda;
import unnamed.AppCompanion;
import unnamed.BaseComponentActivity;
import unnamed.ComposableContent;
import unnamed.ComposeWrapperView;
import unnamed.CoroutineLaunch;
import unnamed.CursorUtil;
import unnamed.KClassResolver;
import unnamed.LazyViewModel;
import unnamed.LifecycleObserverHolder;
import unnamed.LifecycleStage;
import unnamed.MainContent;
import unnamed.MainViewModel;
import unnamed.Objects2;
import unnamed.PermissionResultCallback;
import unnamed.RequestPermissionContract;
import unnamed.ResultLauncher;
import unnamed.ResultLifecycleObserver;
import unnamed.ResultRegistry;
import unnamed.SavedStateTree;
import unnamed.StatefulLifecycle;
import unnamed.StreamCloser;
import unnamed.SyncManager;
import unnamed.ViewLayoutParams;
import unnamed.ViewModelScopes;
import unnamed.ViewModelTask;

public final class MainActivity extends BaseComponentActivity {

    public static final int DEFAULT_FLAGS;

    public SyncManager helper;

    public final LazyViewModel viewModelDelegate;

    public final ResultLauncher permissionRequester;

    static {
        DEFAULT_FLAGS = 0;
    }

    public MainActivity() {
        ActivityViewModelLambda factoryProducer = new ActivityViewModelLambda(this, 0);
        this.viewModelDelegate = new LazyViewModel(KClassResolver.factory.classOf(MainViewModel.class), new ActivityViewModelLambda(this, 1), factoryProducer, new ActivityViewModelLambda(this, 2));
        // Registers the permission request with the activity's result registry before the activity starts
        RequestPermissionContract contract = new RequestPermissionContract(2);
        PermissionResultCallback callback = new PermissionResultCallback();
        ResultRegistry registry = this.resultRegistry;
        registry.getClass();
        // The counter gives each registration its own key, so two launchers never share a result
        // slot.
        String key = "activity_rq#" + requestCodeCounter.getAndIncrement();
        LinkedHashMap containers = registry.lifecycleContainers;
        StatefulLifecycle lifecycle = lifecycleRegistry;
        // Registration is allowed only before STARTED, and the check throws otherwise. Doing it in
        // the constructor means the lifecycle has not started yet.
        if (lifecycle.state.compareTo(LifecycleStage.STARTED) >= 0) {
            String message = "LifecycleOwner " + this + " is attempting to register while current state is " + lifecycle.state
                    + ". LifecycleOwners must call register before they are STARTED.";
            throw new IllegalStateException(message.toString());
        }
        registry.registerKey(key);
        // A holder already stored under this key is reused; otherwise a new one is bound to the
        // activity lifecycle.
        LifecycleObserverHolder holder = (LifecycleObserverHolder) containers.get(key);
        if (holder == null) {
            holder = new LifecycleObserverHolder(lifecycle);
        }
        ResultLifecycleObserver observer = new ResultLifecycleObserver(registry, key, callback, contract);
        holder.lifecycle.addObserver(observer);
        holder.observers.add(observer);
        containers.put(key, holder);
        this.permissionRequester = new ResultLauncher(registry, key, contract, 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.helper = SyncManager.Companion.getInstance(this);
        // The request runs only on API 33 and later, where posting notifications needs a runtime
        // grant, and only when the check does not return 0.
        if (Build.VERSION.SDK_INT >= 33 && StreamCloser.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            this.permissionRequester.launch("android.permission.POST_NOTIFICATIONS");
        }
        SyncService.Companion.getClass();
        AnyPasteApp.Companion.getClass();
        // An unset syncEnabled counts as true, so the service starts until the setting is turned
        // off.
        if (AppCompanion.getContainer(this).getSettings().prefs.getBoolean("syncEnabled", true)) {
            startForegroundService(new Intent(this, SyncService.class));
        }
        ((MainViewModel) this.viewModelDelegate.getValue()).eventHandler = new ActivityCallback(this, 0);
        ActiveCheck.listener = new ActivityCallback(this, 1);
        MainContent mainContent = new MainContent(this, 0);
        ComposableContent content = new ComposableContent(mainContent, true, 1135915209);
        ViewGroup wrapperHost = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        l1:
        {
            ViewGroup.LayoutParams layoutParams = ViewLayoutParams.WRAP_CONTENT_PARAMS;
            // Reuses an existing compose host if one is already attached
            View toReuse = wrapperHost.getChildAt(0);
            ComposeWrapperView existingView = toReuse instanceof ComposeWrapperView ? (ComposeWrapperView) toReuse : null;
            if (existingView != null) {
                existingView.setParentCompositionContext(null);
                existingView.setContent(content);
                break l1;
            }

            ComposeWrapperView wrapperView = new ComposeWrapperView(this);
            wrapperView.setParentCompositionContext(null);
            wrapperView.setContent(content);
            View decorView = getWindow().getDecorView();
            // Each view-tree owner is set only when missing, so an owner already on the decor view
            // is never overwritten.
            if (Objects2.lifecycleOwnerOf(decorView) == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this);
            }
            if (CursorUtil.viewModelStoreOwnerOf(decorView) == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this);
            }
            if (SavedStateTree.savedStateOwnerOf(decorView) == null) {
                decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }
            setContentView(wrapperView, ViewLayoutParams.WRAP_CONTENT_PARAMS);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainViewModel viewModel = (MainViewModel) this.viewModelDelegate.getValue();
        // This runs on every resume, not just the first, so the task repeats each time the
        // activity returns to the foreground.
        CoroutineLaunch.launch(ViewModelScopes.scopeOf(viewModel), null, null, new ViewModelTask(viewModel, null, 1), 3);
    }
}
