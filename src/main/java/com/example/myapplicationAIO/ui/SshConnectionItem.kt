/*
 * Draws one SSH connection as a row: its name, a user@host:port line built from the external host
 * and port, and an edit button. Tapping the row navigates to the terminal route with the name as
 * its argument. The edit button passes the connection to onEdit and then requests the dialog.
 */
package com.example.myapplicationAIO.ui

import android.net.Uri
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.myapplicationAIO.SshConnection

/** Tapping the row opens the terminal of this connection. */
@Composable
fun SshConnectionItem(
    sshConnection: SshConnection,
    navController: NavController,
    onEdit: (SshConnection) -> Unit,
    onShowDialog: (Boolean) -> Unit
) {
    // The name goes through Uri.encode so that a name containing '/' or spaces still forms a
    // single path segment that matches terminal/{sshConnectionName}.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { navController.navigate("terminal/" + Uri.encode(sshConnection.name)) }
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(sshConnection.name, style = MaterialTheme.typography.titleMedium)
            Text(
                "${sshConnection.username}@${sshConnection.externalHost}:${sshConnection.externalPort}",
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // The same order applies as for bookmarks: the connection is handed over first, then the
        // dialog is requested.
        IconButton(onClick = { onEdit(sshConnection); onShowDialog(true) }) {
            Icon(Icons.Filled.Edit, contentDescription = "Edit SSH Connection")
        }
    }
}
