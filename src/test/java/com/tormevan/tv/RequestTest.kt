/*
 * Covers the Solicitar screen. It checks the gate shown when no session is stored and the gate
 * shown when the plan does not allow requests. For a premium user it checks the delayed search,
 * the state shown on each title and that a title is requested only once. The search waits on the
 * main looper's clock, so the test moves that clock with idleFor instead of waiting in real time.
 * Request feedback is read from Robolectric's record of toasts.
 */
package com.tormevan.tv

import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.tormevan.*
import com.tormevan.core.session.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import android.os.Looper.getMainLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RequestTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() = useTestBackend()

    @Test
    fun sessionEndedShowsTheLoginGate() {
        signIn()
        compose.startHome().use {
            // The session is cleared while home is showing, so Solicitar opens with no login
            // behind it.
            SessionManager(ApplicationProvider.getApplicationContext()).logout()
            compose.goTo("Solicitar")
            compose.waitForText("Faça login no aplicativo para solicitar títulos ao catálogo.")
        }
    }

    @Test
    fun newUserWithoutPlanShowsThePlanGate() {
        // A plain signIn grants no plan, so this user hits the plan gate.
        signIn()
        compose.startHome().use {
            compose.goTo("Solicitar")
            compose.waitForText("Seu plano atual não permite", substring = true)
        }
    }

    @Test
    fun premiumSearchesSeriesSeesStatesAndRequestsOnce() {
        compose.loginWithPlan().use {
            compose.goTo("Solicitar")
            compose.onNodeWithText("Séries").performClick()
            compose.onNode(hasSetTextAction()).performTextInput("fronteira")
            compose.onNodeWithText("Nenhum resultado encontrado.").assertExists() // debounce: not searched yet
            // Moving the looper's clock 500 ms lets the delayed search fire.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
            compose.waitForText("Fronteira Final")
            compose.waitForText("No catálogo")
            // Each result card is the clickable node that contains the title's text.
            val card = compose.onNode(hasClickAction() and hasAnyDescendant(hasText("Fronteira Final")))
            card.assert(hasAnyDescendant(hasText("Solicitar")))
            compose.onNode(hasClickAction() and hasAnyDescendant(hasText("Fronteira Norte")))
                .assert(hasAnyDescendant(hasText("EM BREVE")))
            compose.onNode(hasClickAction() and hasAnyDescendant(hasText("Fronteira Sul")))
                .assert(hasAnyDescendant(hasText("No catálogo")))
            // Requesting switches the label to "Solicitado ✓" and shows one success toast.
            card.performClick()
            compose.waitForText("Solicitado ✓")
            compose.waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals("\"Fronteira Final\" solicitado com sucesso!", ShadowToast.getTextOfLatestToast())
            // A second click on a requested title sends nothing more: the toast count stays at 1
            // and the label stays the same.
            card.performClick()
            compose.waitForIdle()
            assertEquals(1, ShadowToast.shownToastCount())
            card.assert(hasAnyDescendant(hasText("Solicitado ✓")))
        }
    }
}
