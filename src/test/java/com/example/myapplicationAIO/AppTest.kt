package com.example.myapplicationAIO

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsBookmarksAndEachTabOpensItsScreen() {
        rule.onNodeWithContentDescription("Add Bookmark").assertExists()
        rule.onNodeWithText("SSH").performClick()
        rule.onNodeWithContentDescription("Add SSH Connection").assertExists()
        rule.onNodeWithText("About").performClick()
        rule.onNodeWithText("Export Config").assertExists()
        rule.onNodeWithText("Version: V2.00").assertExists()
        rule.onNodeWithText("Bookmarks").performClick()
        rule.onNodeWithContentDescription("Add Bookmark").assertExists()
    }
}
