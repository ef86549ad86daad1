/*
 * Checks the Plataformas placeholder and the profile screen, which shows the user's name, e-mail
 * and plan and logs out with Sair. The profile test logs in through the form with a premium plan
 * granted. After logout it checks both the screen and what SessionManager has stored.
 */
package com.tormevan.tv

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.tormevan.*
import com.tormevan.core.session.SessionManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h720dp") // Robolectric's tall text lines push the drawer's last item off a 540 dp screen
class ProfilePlatformsTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() = useTestBackend()

    @Test
    fun platformsIsAPlaceholder() {
        signIn()
        compose.startHome().use {
            compose.goTo("Plataformas")
            compose.waitForText("Em breve")
            // The section title stays visible next to the placeholder text.
            compose.onNodeWithText("Plataformas").assertIsDisplayed()
        }
    }

    @Test
    fun profileShowsUserAndPlanAndSairLogsOut() {
        compose.loginWithPlan().use {
            compose.goTo("Perfil")
            compose.waitForText("Ana Souza")
            compose.onNodeWithText("ana@tormevan.test").assertIsDisplayed()
            // The stored slug "premium" is shown capitalised after "Plano:".
            compose.onNodeWithText("Plano: Premium").assertIsDisplayed()
            compose.onNodeWithText("Sair").performClick()
            compose.waitForText("Entrar")
            compose.onNodeWithText("E-mail").assertIsDisplayed()
            // Back on login the rail is gone, so its Perfil button is absent.
            compose.onNodeWithContentDescription("Perfil").assertDoesNotExist()
            val session = SessionManager(ApplicationProvider.getApplicationContext())
            // Logout clears the stored login and the plan slug, not just the screen.
            assertFalse(session.isLoggedIn)
            assertNull(session.planSlug)
        }
    }
}
