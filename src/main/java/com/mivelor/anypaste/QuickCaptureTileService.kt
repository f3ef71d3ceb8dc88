/*
 * A Quick Settings tile that always shows as active with a fixed label. Each tap launches a
 * QuickCapture coroutine built from the service and the app's container.
 */
package com.mivelor.anypaste

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.AppCompanion
import unnamed.QuickCapture

class QuickCaptureTileService : TileService() {

    /**
     * Coroutines started by taps run on the main thread, all under this scope's single Job.
     */
    private val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun onClick() {
        super.onClick()
        AppCompanion.getContainer(this).apply {
            // Inside apply, this is the app's services; the service itself is passed explicitly as
            // this@QuickCaptureTileService.
            scope.launch(block = QuickCapture(this@QuickCaptureTileService, this, null, 14))
        }
    }

    override fun onStartListening() {
        super.onStartListening()
        // qsTile is nullable, so when it is null the state and label update is skipped.
        qsTile?.run {
            state = Tile.STATE_ACTIVE  // 设置按钮状态（始终可用）
            label = "AnyPaste"         // 更新主标题
            updateTile()               // 提交修改
        }
    }

}
