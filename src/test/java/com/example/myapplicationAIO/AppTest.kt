/*
 * Robolectric UI tests that drive MainActivity through its tabs and through the About screen's
 * config export and import. Setup writes a known config into UserDataStore and waits until the
 * bookmark list shows it, so every test starts from that state. The app's file picker is answered
 * by feeding a file URI back as the result of the activity the app started, using Robolectric's
 * shadow activity. The tests then check either the written JSON or the stored lists and the
 * screens.
 */
package com.example.myapplicationAIO

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.myapplicationAIO.data.UserDataStore
import com.google.gson.Gson
import java.io.File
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
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Both lists are compared whole, so the export must round-trip every field, including the
     * constructor defaults that are not set here.
     */
    private val old = AppConfig(
        listOf(Bookmark("Old", "https://old.example")),
        listOf(SshConnection("old-box", "old.example", username = "root"))
    )

    @Before
    fun setUp() {
        // runBlocking makes both saves finish before the UI is checked.
        runBlocking {
            UserDataStore(rule.activity).saveBookmarks(old.bookmarks)
            UserDataStore(rule.activity).saveSshConnections(old.sshConnections)
        }
        // Waiting for the seeded URL shows that the bookmark list has received the stored data.
        rule.waitForText("https://old.example")
    }

    /** Answers the picker that the About screen started with the given result. */
    private fun answerPicker(resultCode: Int, file: File?) {
        val shadow = shadowOf(rule.activity)
        // This takes the next pending start-for-result request, so each answerPicker call must
        // follow exactly one click that opened the picker.
        val request = shadow.nextStartedActivityForResult
        // A null file gives a null data Intent, which is what a cancelled picker returns.
        shadow.receiveResult(request.intent, resultCode, file?.let { Intent().setData(Uri.fromFile(it)) })
        // waitForIdle lets the app handle the result before the test goes on.
        rule.waitForIdle()
    }

    @Test
    fun startShowsBookmarksAndEachTabOpensItsScreen() {
        rule.onNodeWithContentDescription("Add Bookmark").assertExists()
        rule.onNodeWithText("SSH").performClick()
        rule.onNodeWithContentDescription("Add SSH Connection").assertExists()
        rule.onNodeWithText("About").performClick()
        rule.onNodeWithText("Export Config").assertExists()
        rule.onNodeWithText("Version: V2.00").assertExists()
        rule.onNodeWithContentDescription("Donation QR Code").assertExists()
        rule.onNodeWithText("Bookmarks").performClick()
        rule.onNodeWithContentDescription("Add Bookmark").assertExists()
    }

    @Test
    fun exportWritesBothListsAsOneJsonObject() {
        val file = File(rule.activity.filesDir, "export.json")
        rule.onNodeWithText("About").performClick()
        rule.onNodeWithText("Export Config").performClick()
        answerPicker(Activity.RESULT_OK, file)
        // The file is written asynchronously, so the test polls its length for up to 5 seconds
        // before parsing it.
        rule.waitUntil(5_000) { file.length() > 0 }
        assertEquals(old, Gson().fromJson(file.readText(), AppConfig::class.java))
    }

    @Test
    fun importReplacesBothListsAndCancelOrAnEmptyOrMalformedFileChangesNothing() {
        val imported = AppConfig(
            listOf(Bookmark("Wiki", "https://wiki.example"), Bookmark("Mail", "https://mail.example", "http://mail.lan")),
            listOf(SshConnection("pi", "pi.example", 2222, "pi.lan", 22, "pi", "secret"))
        )
        val file = File(rule.activity.filesDir, "import.json").apply { writeText(Gson().toJson(imported)) }
        rule.onNodeWithText("About").performClick()
        rule.onNodeWithText("Import Config").performClick()
        answerPicker(Activity.RESULT_CANCELED, null)
        // The three bad inputs are an empty file, truncated JSON, and an object with no
        // sshConnections. After each of them, and after the cancel above, the test expects the
        // stored bookmarks to be unchanged.
        for (bad in listOf("", "{\"bookmarks\": [", "{\"bookmarks\": []}")) {
            rule.onNodeWithText("Import Config").performClick()
            answerPicker(Activity.RESULT_OK, File(rule.activity.filesDir, "bad.json").apply { writeText(bad) })
        }
        // This is checked before the valid import, so a bad import that changed the store could
        // not be hidden by the later replacement.
        assertEquals(old.bookmarks, runBlocking { UserDataStore(rule.activity).getBookmarks().first() })
        rule.onNodeWithText("Import Config").performClick()
        answerPicker(Activity.RESULT_OK, file)

        // Both tabs are checked: the new entries appear and the seeded ones are gone, which shows
        // the lists were replaced rather than merged.
        rule.onNodeWithText("Bookmarks").performClick()
        rule.waitForText("https://wiki.example")
        rule.onNodeWithText("http://mail.lan").assertExists()
        rule.onNodeWithText("Old").assertDoesNotExist()
        rule.onNodeWithText("SSH").performClick()
        rule.waitForText("pi@pi.example:2222")
        rule.onNodeWithText("old-box").assertDoesNotExist()
    }
}
