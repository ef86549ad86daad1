/*
 * Shared steps that drive the app the way a user would: search for a title and open its detail,
 * log in through the form with a plan granted, or launch straight onto home. Both launch helpers
 * end in homeSettled, so callers act only once home's rows are drawn and some node holds focus.
 * They return the scenario from launchApp so callers can close it with use.
 */
package com.tormevan.tv

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tormevan.backend.BackendStub
import com.tormevan.goTo
import com.tormevan.launchApp
import com.tormevan.waitForDescription
import com.tormevan.waitForText

/** Search → the title's poster → its detail. */
fun ComposeTestRule.openTitle(title: String) {
    goTo("Buscar")
    // take(5) types at most five characters, and a shorter title is typed whole.
    onNode(hasSetTextAction()).performTextInput(title.take(5))
    waitForDescription(title)
    // Several nodes can carry the same description, so the first one is clicked.
    onAllNodesWithContentDescription(title)[0].performClick()
}

/** The data user Ana, granted a premium plan, logs in on the login screen. */
fun ComposeTestRule.loginWithPlan() = launchApp().also {
    // The plan is granted before any field is filled, ahead of the login request.
    BackendStub.grantPlan("ana@tormevan.test", "premium")
    onNodeWithText("E-mail").performTextInput("ana@tormevan.test")
    onNodeWithText("Senha").performTextInput("senha1234")
    onNodeWithText("Entrar").performClick()
    homeSettled()
}

fun ComposeTestRule.startHome() = launchApp().also { homeSettled() }

/** Home has loaded and taken focus, as the user sees it before choosing a route. */
fun ComposeTestRule.homeSettled() {
    waitForText("Em alta")
    // Key presses in these tests go to the focused node, so home is not ready until some node
    // holds focus; this waits up to 10 seconds.
    waitUntil(10_000) { onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
}
