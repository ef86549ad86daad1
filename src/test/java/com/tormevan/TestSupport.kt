/*
 * Shared helpers for the Robolectric tests. They reset the stubbed backend and both caches, create
 * a logged-in session, launch MainActivity, and wait on Compose semantics or on the player's
 * current media. Tests call useTestBackend first, then signIn if they need a user, then launchApp.
 */
package com.tormevan

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tormevan.backend.BackendStub
import com.tormevan.core.data.cache.PersistentCache
import com.tormevan.core.data.cache.SessionCache
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.core.session.SessionManager
import com.tormevan.tv.MainActivity
import kotlinx.coroutines.runBlocking

/** Starts the backend replacement, points the app at it and clears its state and the caches. */
fun useTestBackend() {
    // BackendStub.start returns the base URL, which is published as a system property before the
    // stub state and caches are cleared.
    System.setProperty("tormevan.api.url", BackendStub.start())
    BackendStub.reset()
    SessionCache.clear()
    PersistentCache.clear()
}

/** Registers a new user with the replacement and saves its session, as the login screen does. */
fun signIn(name: String = "Bia Lima", email: String = "bia@tormevan.test"): SessionManager {
    // getOrThrow makes a refused registration, such as a repeated email without a reset, throw
    // inside the test.
    val data = runBlocking { TormevanRepository().register(name, email, "senha1234") }.getOrThrow()
    return SessionManager(ApplicationProvider.getApplicationContext()).apply { saveUser(data.token, data.user) }
}

fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

/**
 * Polls the semantics tree for up to 10 seconds until at least one node shows the text; substring
 * allows partial matches, and waitUntil throws on timeout.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForDescription(text: String) =
    waitUntil(10_000) { onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty() }

/** The URI the app's player (a media3 PlayerView in the activity) was given, or null. */
fun ActivityScenario<MainActivity>.playingUri(): String? {
    var uri: String? = null
    // onActivity runs the block on the main thread, so the result is carried out through the local
    // var.
    onActivity { activity ->
        fun find(v: android.view.View): androidx.media3.ui.PlayerView? = v as? androidx.media3.ui.PlayerView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Any missing link, whether view, player, current item or local configuration, makes the
        // result null.
        uri = find(activity.window.decorView)?.player?.currentMediaItem?.localConfiguration?.uri?.toString()
    }
    return uri
}

/**
 * Compares the exact URI string, so with no player the wait lasts until the 10-second timeout.
 */
fun ComposeTestRule.waitForPlaying(scenario: ActivityScenario<MainActivity>, uri: String) =
    waitUntil(10_000) { scenario.playingUri() == uri }

/** Opens a route as a user does: a tap on its rail icon opens the drawer, then its label. */
fun ComposeTestRule.goTo(label: String) {
    // The first click hits the rail icon by content description; waiting for the label's text
    // ensures the drawer is open before the label is clicked.
    onNodeWithContentDescription(label).performClick()
    waitForText(label)
    onNodeWithText(label).performClick()
}

/**
 * Goes through the activity's OnBackPressedDispatcher, so registered back callbacks run as they
 * would for a real back press.
 */
fun ActivityScenario<MainActivity>.pressBack() = onActivity { it.onBackPressedDispatcher.onBackPressed() }
