package com.mivelor.anypaste

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.mivelor.anypaste.sync.SyncService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): runs the app in Robolectric, its host, until stopped. Not a test:
 * surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The host starts the service MainActivity asked for: the sync server on port 13134.
        val started = shadowOf(rule.activity.application).nextStartedService
        if (started?.component?.className == SyncService::class.java.name) Robolectric.buildService(SyncService::class.java, started).create()
        rule.waitForIdle()
        Thread.sleep(500)
        rule.waitForIdle()
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("AnyPaste main screen:\n  " + texts.joinToString("\n  "))
        println("AnyPaste is running (sync server on 127.0.0.1:13134); stop with Ctrl-C.")
        while (true) {
            rule.mainClock.advanceTimeBy(1000)
            Thread.sleep(1000)
        }
    }
}
