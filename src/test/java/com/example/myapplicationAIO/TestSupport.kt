package com.example.myapplicationAIO

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.example.myapplicationAIO.data.UserDataStore
import kotlinx.coroutines.runBlocking

/**
 * Star projection lets these helpers work with a rule for any activity.
 */
typealias AppRule = AndroidComposeTestRule<*, out ComponentActivity>

/** The app's DataStore lives as long as the test JVM, so each test starts from empty lists. */
fun AppRule.clearStore() = runBlocking {
    UserDataStore(activity).saveBookmarks(emptyList())
    UserDataStore(activity).saveSshConnections(emptyList())
}

fun AppRule.waitForText(text: String, present: Boolean = true, timeoutMillis: Long = 10_000) =
    waitUntil(timeoutMillis) {
        // Substring match; with present false the wait ends once no node contains the text.
        onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() == present
    }

/** Types into the open dialog's fields by label, saves, and waits for the dialog to close. */
fun AppRule.saveDialog(vararg fields: Pair<String, String>) {
    // Labels match exactly, so "Name" does not hit "Username", and replacement clears whatever the
    // field held before.
    fields.forEach { (label, value) -> onNodeWithText(label).performTextReplacement(value) }
    onNodeWithText("Save").performClick()
    // The dialog's Save button disappearing is taken as the dialog having closed.
    waitForText("Save", present = false)
}
