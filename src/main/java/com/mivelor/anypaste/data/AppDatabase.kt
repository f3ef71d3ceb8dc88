package com.mivelor.anypaste.data

import unnamed.BaseDatabase
import unnamed.PasteDataDao
import unnamed.PasteTagDao
import unnamed.PeerKeyDao
import unnamed.SyncDeviceDao

abstract class AppDatabase : BaseDatabase() {
    abstract fun getPasteDataDao(): PasteDataDao
    abstract fun getSyncDeviceDao(): SyncDeviceDao
    abstract fun getPeerKeyDao(): PeerKeyDao
    abstract fun getPasteTagDao(): PasteTagDao

    companion object {
        /**
         * Volatile makes a write to INSTANCE visible to every thread at once.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
    }
}
