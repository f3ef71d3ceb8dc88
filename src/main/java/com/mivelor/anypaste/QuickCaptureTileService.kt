package com.mivelor.anypaste

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import unnamed.Coroutines
import unnamed.Jobs
import unnamed.MainDispatcher
import unnamed.QuickCapture
import unnamed.Scopes
import unnamed.TileCompat

class QuickCaptureTileService : TileService() {

    /**
     * Scope uses the main dispatcher, so work launched from tile clicks starts on the main thread.
     */
    private val scope = Scopes.create(Jobs.create() + MainDispatcher.instance)

    override fun onClick() {
        super.onClick()
        AnyPasteApp.getInstance(this).apply {
            // Inside apply, this is the app instance; the service itself is passed explicitly as
            // this@QuickCaptureTileService.
            Coroutines.launch(scope, null, null, QuickCapture(this@QuickCaptureTileService, this, null, 14), 3)
        }
    }

    override fun onStartListening() {
        super.onStartListening()
        // qsTile is null when the tile is not bound, and then nothing is updated.
        qsTile?.run {
            state = Tile.STATE_ACTIVE  // 设置按钮状态（始终可用）
            label = "AnyPaste"         // 更新主标题
            TileCompat.update(this)
            updateTile()               // 提交修改
        }
    }

}
