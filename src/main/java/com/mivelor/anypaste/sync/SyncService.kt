/*
 * Foreground service that keeps sync running. On creation it posts a low-importance notification,
 * starts the shared SyncManager's server, and launches a loop on the manager's scope that calls
 * monitorConnections every ten seconds. onDestroy cancels that loop before stopping the server.
 * The companion lets other code queue a local paste through the SyncManager singleton without
 * holding the service.
 */
package com.mivelor.anypaste.sync

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.ClipItem
import unnamed.SyncManager

/** Runs the sync server and the connection checks while sync is on. */
class SyncService : Service() {
    /**
     * Kept so onDestroy stops the same server that onCreate started; it is null before onCreate.
     */
    private var manager: SyncManager? = null
    private var loop: Job? = null

    /**
     * Started only; binding returns no interface.
     */
    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts a notification on it; creating a
        // channel that already exists changes nothing.
        getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(NotificationChannel(CHANNEL, "Sync", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, CHANNEL)
            .setContentTitle("AnyPaste")
            .setContentText("Syncing with paired devices")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .build()
        // From API 29 the data-sync foreground type is passed explicitly; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 29) startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        else startForeground(1, notification)
        val sync = SyncManager.getInstance(this).also { manager = it }
        sync.server.start()
        // The loop runs on the manager's scope, not one tied to the service, so onDestroy must
        // cancel it. After the cancel it ends at the next delay or isActive check.
        loop = sync.scope.launch {
            while (isActive) {
                sync.monitorConnections()
                delay(CHECK_INTERVAL_MS)
            }
        }
    }

    override fun onDestroy() {
        loop?.cancel()
        manager?.server?.stop()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "sync"
        private const val CHECK_INTERVAL_MS = 10_000L

        /** A paste made on this device: queued for the paired devices. */
        @JvmStatic
        fun processClipItem(clip: ClipItem) {
            // If SyncManager.instance is null, nothing is queued.
            SyncManager.instance?.launchPaste(clip)
        }
    }
}
