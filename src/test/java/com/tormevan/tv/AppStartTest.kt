/*
 * Checks which screen MainActivity opens on, decided by the stored session. With no token it opens
 * login. With a token it opens home and its rail. With a token and home fetched beforehand it
 * shows home's rows. Each test launches its own activity and closes it with use. The Compose rule
 * is empty because the activity sets the content itself.
 */
package com.tormevan.tv

import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.core.session.SessionManager
import com.tormevan.waitForText
import kotlinx.coroutines.runBlocking
import com.tormevan.useTestBackend
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() = useTestBackend()

    @Test
    fun loggedOutStartShowsLogin() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("E-mail").assertIsDisplayed()
            compose.onNodeWithText("Senha").assertIsDisplayed()
            compose.onNodeWithText("Entrar").assertIsDisplayed()
        }
    }

    @Test
    fun loggedInStartShowsHomeWithRail() {
        // The token is written before launch, and that alone sends the start to home instead of
        // login.
        SessionManager(ApplicationProvider.getApplicationContext()).token = "token"
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithContentDescription("Início").assertIsDisplayed()
            compose.onNodeWithContentDescription("Ao Vivo").assertIsDisplayed()
        }
    }

    @Test
    fun aWarmStartShowsTheCachedHome() {
        // Fetching home through the repository before launch fills what the warm start reads, so
        // "Em alta" can appear without a fresh load.
        runBlocking { TormevanRepository().getHome() }
        SessionManager(ApplicationProvider.getApplicationContext()).token = "token"
        ActivityScenario.launch(MainActivity::class.java).use { compose.waitForText("Em alta") }
    }
}
