/*
 * Shows the view model's bookmarks in a list and drives a single add/edit dialog from two pieces
 * of screen state. A null editing target puts the dialog in add mode; a non-null one puts it in
 * edit mode, where it can also delete that bookmark. Saving, deleting and cancelling all close the
 * dialog by clearing showDialog, and changes reach the view model through addBookmark,
 * updateBookmark or deleteBookmark.
 */
package com.example.myapplicationAIO.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.example.myapplicationAIO.Bookmark

@Composable
fun BookmarksScreen(navController: NavController, mainViewModel: MainViewModel) {
    // Collecting the flow as state makes the list recompose whenever the view model publishes a
    // new bookmark list.
    val bookmarks by mainViewModel.bookmarks.collectAsState()
    var showDialog by remember { mutableStateOf(false) }
    // Holds the bookmark being edited, or null for add mode; it decides both which view model call
    // Save makes and what the dialog's fields start with.
    var editingBookmark by remember { mutableStateOf<Bookmark?>(null) }

    // The add button clears the edit target before opening the dialog, so a bookmark edited
    // earlier does not carry over into a new add.
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = { editingBookmark = null; showDialog = true }) {
                Icon(Icons.Default.Add, contentDescription = "Add Bookmark")
            }
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding)) {
            // No item keys are given, so rows are matched by position when the list changes.
            items(bookmarks) { bookmark ->
                BookmarkItem(
                    bookmark = bookmark,
                    navController = navController,
                    onEdit = { editingBookmark = it },
                    onShowDialog = { showDialog = it }
                )
            }
        }
    }

    // The dialog leaves composition whenever it is hidden, so its remembered field values are
    // thrown away and seeded again on the next opening.
    if (showDialog) {
        BookmarkDialog(
            bookmark = editingBookmark,
            onDismiss = { showDialog = false },
            onSave = {
                if (editingBookmark == null) {
                    mainViewModel.addBookmark(it)
                } else {
                    // A delegated property cannot be smart-cast after the null check, hence the
                    // non-null assertion; the update receives both the original bookmark and the
                    // edited copy.
                    mainViewModel.updateBookmark(editingBookmark!!, it)
                }
                showDialog = false
            },
            onDelete = {
                mainViewModel.deleteBookmark(it)
                showDialog = false
            }
        )
    }
}

/**
 * Edits a bookmark's five fields in an alert dialog and returns the result through callbacks,
 * leaving storage to the caller.
 */
@Composable
private fun BookmarkDialog(
    bookmark: Bookmark?,
    onDismiss: () -> Unit,
    onSave: (Bookmark) -> Unit,
    onDelete: (Bookmark) -> Unit
) {
    // The fields are seeded only on first composition because remember has no key; with no
    // bookmark they all start as empty strings.
    var name by remember { mutableStateOf(bookmark?.name ?: "") }
    var externalUrl by remember { mutableStateOf(bookmark?.externalUrl ?: "") }
    var internalUrl by remember { mutableStateOf(bookmark?.internalUrl ?: "") }
    var username by remember { mutableStateOf(bookmark?.username ?: "") }
    var password by remember { mutableStateOf(bookmark?.password ?: "") }

    // Name and external URL are passed as typed, even when blank, while the other three become
    // null when empty, so an internal URL of "" is stored as null and "x" stays "x". The arguments
    // are positional, so their order must match the Bookmark constructor.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                // Optional fields left empty are stored as null
                val newBookmark = Bookmark(
                    name,
                    externalUrl,
                    internalUrl.ifEmpty { null },
                    username.ifEmpty { null },
                    password.ifEmpty { null }
                )
                onSave(newBookmark)
            }) {
                Text("Save")
            }
        },
        dismissButton = {
            if (bookmark != null) {
                // Delete is offered only in edit mode and passes the original bookmark, not the
                // edited field values.
                Button(onClick = { onDelete(bookmark) }) {
                    Text("Delete")
                }
            }
            Button(onClick = onDismiss) {
                Text("Cancel")
            }
        },
        title = { Text(if (bookmark == null) "Add Bookmark" else "Edit Bookmark") },
        text = {
            Column {
                // Each field writes straight back to its own state, so nothing reaches the caller
                // until Save is pressed.
                TextField(value = name, onValueChange = { name = it }, label = { Text("Name") })
                Spacer(modifier = Modifier.height(8.dp))
                TextField(value = externalUrl, onValueChange = { externalUrl = it }, label = { Text("External URL") })
                Spacer(modifier = Modifier.height(8.dp))
                TextField(value = internalUrl, onValueChange = { internalUrl = it }, label = { Text("Internal URL") })
                Spacer(modifier = Modifier.height(8.dp))
                TextField(value = username, onValueChange = { username = it }, label = { Text("Username") })
                Spacer(modifier = Modifier.height(8.dp))
                TextField(value = password, onValueChange = { password = it }, label = { Text("Password") })
            }
        }
    )
}
