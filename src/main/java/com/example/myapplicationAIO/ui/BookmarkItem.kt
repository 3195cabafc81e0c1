/*
 * Draws one bookmark as a list row: the name, the external URL and, when present, the internal
 * URL, stacked beside an edit button. Links open through the composition's UriHandler, which the
 * tests observe as ACTION_VIEW intents. The edit button hands the bookmark to the caller and then
 * asks it to show the dialog, so the caller decides what the dialog does.
 */
package com.example.myapplicationAIO.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.myapplicationAIO.Bookmark

/**
 * Tapping the row opens the external URL in the browser; tapping the internal URL opens that one.
 */
@Composable
fun BookmarkItem(
    bookmark: Bookmark,
    navController: NavController,
    onEdit: (Bookmark) -> Unit,
    onShowDialog: (Boolean) -> Unit
) {
    val uriHandler = LocalUriHandler.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { uriHandler.openUri(bookmark.externalUrl) }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the text all the width that is left, which keeps the edit button at the
        // row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(bookmark.name, style = MaterialTheme.typography.titleMedium)
            Text(bookmark.externalUrl, style = MaterialTheme.typography.bodyMedium)
            // A null internalUrl draws no third line. The internal URL's own clickable takes the
            // tap before the row's does, so it opens the internal address instead of the external
            // one.
            bookmark.internalUrl?.let { internalUrl ->
                Text(
                    internalUrl,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.clickable { uriHandler.openUri(internalUrl) }
                )
            }
        }
        // onEdit runs before onShowDialog(true), so the dialog opens with this bookmark already
        // handed over.
        IconButton(onClick = { onEdit(bookmark); onShowDialog(true) }) {
            Icon(Icons.Filled.Edit, contentDescription = "Edit Bookmark")
        }
    }
}
