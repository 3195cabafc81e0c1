/*
 * Robolectric UI tests for the bookmark list: adding through the dialog, storage, editing,
 * deleting, opening URLs, and BookmarksViewModel's add. Setup clears the store, then adds two
 * bookmarks through the dialog, one with only a name and an external URL and one with every field.
 * It waits for each to appear before adding the next. The tests check the screen and also read the
 * stored list straight from UserDataStore.
 */
package com.example.myapplicationAIO

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.myapplicationAIO.data.UserDataStore
import com.example.myapplicationAIO.ui.BookmarksViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun setUp() {
        rule.clearStore()
        rule.onNodeWithContentDescription("Add Bookmark").performClick()
        rule.saveDialog("Name" to "Router", "External URL" to "https://router.example")
        rule.waitForText("https://router.example")
        rule.onNodeWithContentDescription("Add Bookmark").performClick()
        rule.saveDialog(
            "Name" to "NAS", "External URL" to "https://nas.example", "Internal URL" to "http://nas.lan",
            "Username" to "admin", "Password" to "pw"
        )
        rule.waitForText("http://nas.lan")
    }

    /**
     * first() returns the flow's first emission, which is a one-time snapshot of the stored list.
     */
    private fun stored() = runBlocking { UserDataStore(rule.activity).getBookmarks().first() }

    @Test
    fun addedBookmarksAreListedAndStoredWithEmptyFieldsNull() {
        // Fields left empty in the dialog must be stored as null. For example, Router has no
        // internal URL, username or password.
        assertEquals(
            listOf(
                Bookmark("Router", "https://router.example", null, null, null),
                Bookmark("NAS", "https://nas.example", "http://nas.lan", "admin", "pw")
            ),
            stored()
        )
        // Recreating the activity checks that the list still shows after the activity is rebuilt.
        rule.activityRule.scenario.recreate()
        rule.waitForText("https://router.example")
        rule.onNodeWithText("http://nas.lan").assertExists()
    }

    @Test
    fun editReplacesTheEntryAndDeleteRemovesIt() {
        // Index 0 is Router, in insertion order. saveDialog replaces only the External URL, so the
        // name stays the same.
        rule.onAllNodesWithContentDescription("Edit Bookmark")[0].performClick()
        rule.onNodeWithText("Edit Bookmark").assertExists()
        rule.saveDialog("External URL" to "https://gateway.example")
        rule.waitForText("https://gateway.example")
        rule.onNodeWithText("https://router.example").assertDoesNotExist()

        // Index 1 must still be NAS, so the test also requires editing to keep an entry's position
        // in the list.
        rule.onAllNodesWithContentDescription("Edit Bookmark")[1].performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("NAS", present = false)
        assertEquals(listOf(Bookmark("Router", "https://gateway.example")), stored())
    }

    @Test
    fun tappingARowOpensItsExternalUrlAndTheInternalUrlOpensItself() {
        val shadow = shadowOf(rule.activity)
        // Tapping the name text lands on the row's clickable, so the external URL opens.
        rule.onNodeWithText("Router").performClick()
        shadow.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(Uri.parse("https://router.example"), it.data)
        }
        // The internal URL's own clickable must open the internal address, not the NAS external
        // one.
        rule.onNodeWithText("http://nas.lan").performClick()
        assertEquals(Uri.parse("http://nas.lan"), shadow.nextStartedActivity.data)
    }

    @Test
    fun bookmarksViewModelAddKeepsTheStoredBookmarks() {
        // This view model is created apart from the UI. The stored list must keep the two setup
        // bookmarks and add Wiki at the end.
        BookmarksViewModel(rule.activity.application).addBookmark(Bookmark("Wiki", "https://wiki.example"))
        // The add finishes asynchronously, so the test polls storage before checking the order.
        rule.waitUntil(5_000) { stored().any { it.name == "Wiki" } }
        assertEquals(listOf("Router", "NAS", "Wiki"), stored().map { it.name })
    }
}
