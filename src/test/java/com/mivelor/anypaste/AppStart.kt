package com.mivelor.anypaste

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AppCompanion

/** The start command (README): runs the app in Robolectric, its host. Not a test: surefire runs it only by name. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<AnyPasteApp>()
        val services = AppCompanion.getContainer(app)
        println("AnyPaste started: device '${services.getDatabase().deviceName}', " +
            "instance ${services.getDatabase().orCreateInstanceId}, " +
            "${runBlocking { services.getNotifier().getRecentPastes(100) }.size} pastes in the history")
    }
}
