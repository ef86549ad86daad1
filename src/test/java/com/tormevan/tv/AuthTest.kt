/*
 * Covers sign-in and sign-up, both through the screens and directly on their view models. The UI
 * tests find fields by their visible label, tap the button and wait for a message or for home. The
 * view-model tests call login or register with a SessionManager and read the error from uiState.
 * Server replies resume on the main looper, so those tests poll with waitFor, which idles that
 * looper between checks.
 */
package com.tormevan.tv

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.tormevan.backend.BackendStub
import com.tormevan.core.session.SessionManager
import com.tormevan.launchApp
import com.tormevan.signIn
import com.tormevan.tv.ui.login.LoginTvViewModel
import com.tormevan.tv.ui.login.RegisterTvViewModel
import com.tormevan.useTestBackend
import com.tormevan.waitForDescription
import com.tormevan.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() = useTestBackend()

    /**
     * Finds the field by its label text, so the label has to be on screen when typing.
     */
    private fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)

    @Test
    fun loginChecksFieldsAndCredentialsThenGoesHome() {
        // The first launch covers the empty-field check and a wrong password. Closing it and
        // launching again gives a clean form for the successful attempt.
        launchApp().use {
            // Submitting with both fields empty must fail locally, before any credentials are
            // typed.
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForText("Preencha e-mail e senha")
            type("E-mail", "ana@tormevan.test")
            type("Senha", "errada123")
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForText("E-mail ou senha incorretos")
        }
        launchApp().use {
            type("E-mail", "ana@tormevan.test")
            type("Senha", "senha1234")
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForDescription("Início")
            compose.waitForText("Em alta")
        }
        // Checked after the scenario is closed: the session still holds the name saved by the
        // successful login.
        assertEquals("Ana Souza", SessionManager(ApplicationProvider.getApplicationContext()).userName)
    }

    @Test
    fun promptsSwitchBetweenLoginAndRegister() {
        launchApp().use {
            // The prompt toggles the form. "Confirmar senha" marks the register form, and the
            // reverse prompt brings back login with its Entrar button.
            compose.onNodeWithText("Não tem conta? Cadastre-se").performClick()
            compose.waitForText("Confirmar senha")
            compose.onNodeWithText("Já tem conta? Entrar").performClick()
            compose.waitForText("Não tem conta? Cadastre-se")
            compose.onNodeWithText("Entrar").assertIsDisplayed()
        }
    }

    @Test
    fun registerScreenCreatesTheAccountAndGoesHome() {
        launchApp().use {
            compose.onNodeWithText("Não tem conta? Cadastre-se").performClick()
            compose.waitForText("Confirmar senha")
            type("Nome", "Caio Prado")
            type("E-mail", "caio@tormevan.test")
            type("Senha", "senha1234")
            type("Confirmar senha", "senha1234")
            compose.onNodeWithText("Cadastrar").performClick()
            compose.waitForDescription("Início")
        }
        // The registered e-mail is what the session keeps, not only the screen change.
        assertEquals("caio@tormevan.test", SessionManager(ApplicationProvider.getApplicationContext()).userEmail)
    }

    @Test
    fun registerChecksRunInOrderAndServerErrorsAreMapped() {
        val vm = RegisterTvViewModel()
        val session = SessionManager(ApplicationProvider.getApplicationContext())
        // consumeError clears the last message first, so each call reports only its own attempt.
        // The local checks set the error before register returns, so it can be read straight away.
        fun error(name: String, email: String, pass: String, confirm: String): String? {
            vm.consumeError()
            vm.register(name, email, pass, confirm, session) {}
            return vm.uiState.value.error
        }
        // Each case fails only the first rule it reaches. An empty confirmation fails the fill-in
        // check despite a valid password. "a@b" fails the e-mail check before the short password
        // is looked at. Seven characters fail the length rule. Two eight-character passwords that
        // differ fail the match rule.
        assertEquals("Preencha todos os campos", error("A", "a@b.com", "senha1234", ""))
        assertEquals("E-mail inválido", error("A", "a@b", "1", "2"))
        assertEquals("A senha deve ter no mínimo 8 caracteres", error("A", "a@b.com", "1234567", "2"))
        assertEquals("As senhas não coincidem", error("A", "a@b.com", "12345678", "12345679"))
        // Registers this e-mail first, so the next attempt passes every local check and can fail
        // only on the server.
        signIn(email = "dup@tormevan.test")
        // The local checks pass, so there is no error yet. The server's conflict arrives later,
        // once the main looper runs.
        assertNull(error("A", "dup@tormevan.test", "12345678", "12345678"))
        waitFor { vm.uiState.value.error != null }
        assertEquals("Este e-mail já está cadastrado.", vm.uiState.value.error)
    }

    @Test
    fun loginMapsAnyOtherFailureToTheConnectionMessage() {
        val vm = LoginTvViewModel()
        // Only the next reply is a 500. Its own error text must not reach the user; the generic
        // connection message is shown instead.
        BackendStub.answerNext(500, """{"success":false,"error":"Falha interna"}""")
        vm.login("ana@tormevan.test", "senha1234", SessionManager(ApplicationProvider.getApplicationContext())) {}
        // The error is read once loading ends, which is when the reply has been handled.
        waitFor { !vm.uiState.value.loading }
        assertEquals(
            "Não foi possível conectar ao servidor. Verifique sua conexão com a internet e tente novamente.",
            vm.uiState.value.error,
        )
    }

    /**
     * Polls for up to ten seconds, sleeping 20 ms and idling the main looper each turn so that
     * coroutines resumed there can run. On timeout it simply returns, and the next assertion
     * reports the failure.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
