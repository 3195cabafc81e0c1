/*
 * Shows the stored SSH connections in a scrolling list and lets the user add, edit or delete one
 * through a modal form. SshScreen reads the list from MainViewModel as Compose state and keeps two
 * pieces of local state: whether the dialog is open and which connection, if any, is being edited.
 * SshConnectionDialog holds its own field text, builds a new SshConnection when Save is pressed
 * and passes it back through callbacks, and SshScreen then chooses between add and update and
 * closes the dialog. The edit target must be set before the dialog opens, because the form reads
 * its starting values only when it first appears.
 */
package com.example.myapplicationAIO.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import com.example.myapplicationAIO.SshConnection

@Composable
fun SshScreen(navController: NavController, mainViewModel: MainViewModel) {
    // collectAsState turns the view model's list into Compose state, so any add, update or delete
    // in the view model recomposes the list.
    val sshConnections by mainViewModel.sshConnections.collectAsState()
    var showDialog by remember { mutableStateOf(false) }
    // A null value means the dialog is in add mode; a non-null value is the original connection
    // being edited.
    var editingSshConnection by remember { mutableStateOf<SshConnection?>(null) }

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = {
                editingSshConnection = null
                showDialog = true
            }) {
                Icon(Icons.Filled.Add, contentDescription = "Add SSH Connection")
            }
        }
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.padding(innerPadding)) {
            // Each row gets two setters for the screen's state, so a row can choose the edit
            // target and open the dialog itself.
            items(sshConnections) { sshConnection ->
                SshConnectionItem(
                    sshConnection = sshConnection,
                    navController = navController,
                    onEdit = { editingSshConnection = it },
                    onShowDialog = { showDialog = it }
                )
            }
        }
    }

    // The dialog is composed only while it is shown. Its remembered field values are dropped on
    // close, so each opening starts again from editingSshConnection.
    if (showDialog) {
        SshConnectionDialog(
            sshConnection = editingSshConnection,
            onDismiss = { showDialog = false },
            onSave = {
                if (editingSshConnection == null) {
                    mainViewModel.addSshConnection(it)
                } else {
                    // The !! is needed because a delegated var can't be smart-cast. The old object
                    // is passed alongside the new one so the view model can tell which entry to
                    // replace.
                    mainViewModel.updateSshConnection(editingSshConnection!!, it)
                }
                showDialog = false
            },
            onDelete = {
                mainViewModel.deleteSshConnection(it)
                showDialog = false
            }
        )
    }
}

@Composable
private fun SshConnectionDialog(
    sshConnection: SshConnection?,
    onDismiss: () -> Unit,
    onSave: (SshConnection) -> Unit,
    onDelete: (SshConnection) -> Unit
) {
    // remember has no key, so these initial values are read once per opening. Changing
    // sshConnection while the dialog is open does not reset the fields.
    var name by remember { mutableStateOf(sshConnection?.name ?: "") }
    var externalHost by remember { mutableStateOf(sshConnection?.externalHost ?: "") }
    // Ports are edited as text and start at "22" in add mode.
    var externalPort by remember { mutableStateOf(sshConnection?.externalPort?.toString() ?: "22") }
    var internalHost by remember { mutableStateOf(sshConnection?.internalHost ?: "") }
    var internalPort by remember { mutableStateOf(sshConnection?.internalPort?.toString() ?: "22") }
    var username by remember { mutableStateOf(sshConnection?.username ?: "") }
    var password by remember { mutableStateOf(sshConnection?.password ?: "") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = {
                val newSshConnection = SshConnection(
                    name = name,
                    externalHost = externalHost,
                    externalPort = externalPort.toIntOrNull() ?: 22,
                    internalHost = internalHost.ifEmpty { null },
                    internalPort = internalPort.toIntOrNull() ?: 22,
                    username = username,
                    password = password.ifEmpty { null }
                )
                onSave(newSshConnection)
            }) { 
                Text("Save") 
            }
        },
        dismissButton = {
            if (sshConnection != null) {
                // Delete is offered only in edit mode. It removes the original connection as
                // passed in, not one built from the edited fields.
                Button(onClick = { onDelete(sshConnection) }) { Text("Delete") }
            }
            Button(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text(if (sshConnection == null) "Add SSH Connection" else "Edit SSH Connection") },
        text = {
            Column {
                TextField(value = name, onValueChange = { name = it }, label = { Text("Name") })
                Spacer(Modifier.height(8.dp))
                TextField(value = externalHost, onValueChange = { externalHost = it }, label = { Text("External Host") })
                Spacer(Modifier.height(8.dp))
                TextField(value = externalPort, onValueChange = { externalPort = it }, label = { Text("External Port") })
                Spacer(Modifier.height(8.dp))
                // An empty internal host is saved as null. Its port is still saved as a number
                // either way.
                TextField(value = internalHost, onValueChange = { internalHost = it }, label = { Text("Internal Host (Optional)") })
                Spacer(Modifier.height(8.dp))
                TextField(value = internalPort, onValueChange = { internalPort = it }, label = { Text("Internal Port") })
                Spacer(Modifier.height(8.dp))
                TextField(value = username, onValueChange = { username = it }, label = { Text("Username") })
                Spacer(Modifier.height(8.dp))
                // An empty password is saved as null rather than as an empty string.
                TextField(value = password, onValueChange = { password = it }, label = { Text("Password (Optional)") })
            }
        }
    )
}
