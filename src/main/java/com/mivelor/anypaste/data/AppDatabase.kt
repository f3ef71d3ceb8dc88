/*
 * A Room database that declares four DAO accessors and keeps one instance for the whole process,
 * opened on first use with double-checked locking. It also gives the paste file folder, which is
 * created when missing.
 */
package com.mivelor.anypaste.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import java.io.File
import unnamed.PasteDataDao
import unnamed.PasteTagDao
import unnamed.PeerKeyDao
import unnamed.SyncDeviceDao

abstract class AppDatabase : RoomDatabase() {
    abstract fun getPasteDataDao(): PasteDataDao
    abstract fun getSyncDeviceDao(): SyncDeviceDao
    abstract fun getPeerKeyDao(): PeerKeyDao
    abstract fun getPasteTagDao(): PasteTagDao

    companion object {
        /**
         * Volatile makes a write to INSTANCE by one thread visible to threads that read it outside
         * the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /** The app's one database, opened on first use. */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            // A second null check inside the lock means two threads that both passed the first
            // check build only one database.
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "anypaste.db")
                .build().also { INSTANCE = it }
        }

        /** The app's file folder: stored files of pastes, one folder each. */
        @JvmStatic
        fun cacheDirectory(context: Context): File = File(context.applicationContext.filesDir, "pastes").apply { mkdirs() }
    }
}
