/*
 * Shows a terminal for one stored SSH connection: a scrolling monospace view of the output text,
 * and a one-line command field with a Send button. A TerminalViewModel created for the connection
 * name provides the output and the connection state as flows, which are collected into Compose
 * state. The screen only reads those values and forwards commands to sendCommand, and Send is
 * enabled only while isConnected is true.
 */
package com.example.myapplicationAIO.ui

import android.app.Application
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun TerminalScreen(sshConnectionName: String) {
    val application = LocalContext.current.applicationContext as Application
    // The factory receives the name so the view model knows which connection to look up. Inside
    // the NavHost it is held per back stack entry.
    val terminalViewModel: TerminalViewModel =
        viewModel(factory = TerminalViewModelFactory(application, sshConnectionName))
    val terminalOutput by terminalViewModel.terminalOutput.collectAsState()
    val isConnected by terminalViewModel.isConnected.collectAsState()
    var command by remember { mutableStateOf("") }
    // The same scroll state drives the output Text's verticalScroll and the effect below. That
    // effect restarts each time the output string changes and jumps to maxValue.
    val scrollState = rememberScrollState()

    // Keeps the newest output in view.
    LaunchedEffect(terminalOutput) { scrollState.scrollTo(scrollState.maxValue) }

    Scaffold(topBar = { AppTopBar(title = sshConnectionName) }) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(8.dp)) {
            // weight(1f) gives the output all the height above the input row, so long output
            // scrolls inside it instead of pushing the row off screen.
            Text(
                text = terminalOutput,
                fontFamily = FontFamily.Monospace,
                modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(scrollState)
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextField(
                    value = command,
                    onValueChange = { command = it },
                    label = { Text("Command") },
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
                // The field is cleared right after sendCommand, so the text sent is what was typed
                // at the moment of the tap.
                Button(
                    onClick = { terminalViewModel.sendCommand(command); command = "" },
                    enabled = isConnected,
                    modifier = Modifier.padding(start = 8.dp)
                ) {
                    Text("Send")
                }
            }
        }
    }
}
