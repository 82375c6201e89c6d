package service.m8.testing

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText

/** Waits until [text] shows on the app's screen, whole or as part of a text. */
fun ComposeTestRule.waitForText(text: String, millis: Long = 60_000) =
    waitUntil(millis) { onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
