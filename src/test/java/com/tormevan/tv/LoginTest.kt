package com.tormevan.tv

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.assertIsDisplayed
import com.tormevan.launchApp
import com.tormevan.useTestBackend
import com.tormevan.waitForDescription
import com.tormevan.waitForText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun backend() = useTestBackend()

    @Test
    fun loginWithTheDataUserGoesHome() {
        launchApp().use {
            compose.onNodeWithText("E-mail").performTextInput("ana@tormevan.test")
            compose.onNodeWithText("Senha").performTextInput("senha1234")
            compose.onNodeWithText("Entrar").performClick()
            compose.waitForDescription("Início")
            compose.waitForText("Em alta")
        }
    }
}
