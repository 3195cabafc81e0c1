/*
 * Opens an SSH shell for a saved connection chosen by name and exposes the shell's output as a
 * growing text flow, along with a connected flag. The init block loads the connection details from
 * UserDataStore, then tries the internal host and tries the external one only if the first attempt
 * returns false. tryConnection stays on the IO dispatcher, reading shell output and appending each
 * chunk to terminalOutput until the channel ends. sendCommand writes to the shared
 * commandOutputStream on a single-thread dispatcher. session, channel and commandOutputStream are
 * shared by the reader, sendCommand and onCleared, which disconnects them.
 */
package com.example.myapplicationAIO.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.myapplicationAIO.SshConnection
import com.example.myapplicationAIO.data.UserDataStore
import com.jcraft.jsch.ChannelShell
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class TerminalViewModel(application: Application, sshConnectionName: String) : ViewModel() {

    /**
     * Text only ever grows by appending, and each append replaces the whole string value.
     */
    private val _terminalOutput = MutableStateFlow("")
    val terminalOutput: StateFlow<String> = _terminalOutput.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    /**
     * These hold the latest attempt's objects, so the external attempt overwrites whatever a
     * failed internal attempt left here.
     */
    private var session: Session? = null
    private var channel: ChannelShell? = null
    private var commandOutputStream: OutputStream? = null

    // One command is written at a time, in the order sent.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val commandDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * The file sits in app-private storage so that host keys persist across runs, and it is
     * created empty on the first attempt.
     */
    private val knownHostsFile = File(application.filesDir, "known_hosts")

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val dataStore = UserDataStore(application)
            val connections = dataStore.getSshConnections().first()
            val connectionDetails = connections.find { it.name == sshConnectionName }

            if (connectionDetails == null) {
                _terminalOutput.value += "\nError: Connection details not found for '$sshConnectionName'"
                return@launch
            }

            // Because || short-circuits, the external host is tried only when the internal attempt
            // returns false. An internal session that opened a shell and later closed still
            // returns true, so it does not fall back to the external host.
            val connected = tryConnection(connectionDetails, useInternal = true) ||
                    tryConnection(connectionDetails, useInternal = false)

            if (!connected) {
                _terminalOutput.value += "\nConnection failed for all available hosts."
            }
        }
    }

    /**
     * Returns false for a blank host or for a failure before the shell is up. Otherwise it returns
     * only after the read loop ends, so it occupies the calling coroutine for the whole session.
     */
    private suspend fun tryConnection(connection: SshConnection, useInternal: Boolean): Boolean {
        val host = if (useInternal) connection.internalHost else connection.externalHost
        val port = if (useInternal) connection.internalPort else connection.externalPort
        // A null port falls back to the default SSH port 22.
        val finalPort = port ?: 22

        if (host.isNullOrBlank()) return false

        return try {
            _terminalOutput.value += "Connecting to $host...\n"
            val jsch = JSch()
            if (!knownHostsFile.exists()) knownHostsFile.createNewFile()
            jsch.setKnownHosts(knownHostsFile.absolutePath)
            // Matches the known_hosts key format, where port 22 uses the bare host and any other
            // port is bracketed, e.g. host h on 2222 becomes "[h]:2222".
            val hostKeyName = if (finalPort == 22) host else "[$host]:$finalPort"
            // The host counts as known only when the repository returns a non-empty key array for
            // that name.
            val hostKnown = jsch.hostKeyRepository.getHostKey(hostKeyName, null)?.isNotEmpty() == true
            session = jsch.getSession(connection.username, host, finalPort)
            session?.setPassword(connection.password)
            // Remember the host key on first contact; afterwards it must match
            session?.setConfig("StrictHostKeyChecking", if (hostKnown) "yes" else "no")
            // Gives up after 15000 ms if the session cannot connect.
            session?.connect(15000)

            channel = session?.openChannel("shell") as? ChannelShell
            channel?.let { shellChannel ->
                shellChannel.setPtyType("xterm")
                shellChannel.setPtySize(80, 24, 640, 480) // Set a reasonable terminal size
                val inputStream = shellChannel.inputStream
                // Published so that sendCommand can write keystrokes into the shell.
                commandOutputStream = shellChannel.outputStream
                shellChannel.connect(15000)

                // Set only after the shell connects; catch and finally read this flag to tell an
                // established session from a failed attempt.
                _isConnected.value = true

                // Continuously read output from the shell
                val buffer = ByteArray(1024)
                // read blocks until data arrives, so scope cancellation is noticed only between
                // reads; the loop also stops on -1 (end of stream) or a disconnected channel.
                while (viewModelScope.isActive && shellChannel.isConnected) {
                    val bytesRead = inputStream.read(buffer)
                    if (bytesRead == -1) break
                    // Each chunk of up to 1024 bytes is decoded separately with the platform
                    // default charset.
                    _terminalOutput.value += String(buffer, 0, bytesRead)
                }
            }
            true
        } catch (e: Exception) {
            // An error after the shell opened ends a working session; finally reports it closed.
            if (_isConnected.value) return true
            _terminalOutput.value += "Failed to connect to $host: ${e.message}\n"
            session?.disconnect()
            channel?.disconnect()
            false
        } finally {
            if (_isConnected.value) { // Only clean up if we were successfully connected
                _isConnected.value = false
                // Makes sure "Connection closed." starts on its own line.
                if (!_terminalOutput.value.endsWith("\n")) _terminalOutput.value += "\n"
                _terminalOutput.value += "Connection closed."
                commandOutputStream?.close()
                channel?.disconnect()
                session?.disconnect()
            }
        }
    }

    /**
     * Ignored when not connected. Writes queue on commandDispatcher so commands arrive in call
     * order, each followed by a newline, e.g. "ls" is sent as "ls\n".
     */
    fun sendCommand(command: String) {
        if (_isConnected.value) {
            viewModelScope.launch(commandDispatcher) {
                try {
                    commandOutputStream?.write((command + "\n").toByteArray())
                    commandOutputStream?.flush()
                } catch (e: Exception) {
                    _terminalOutput.value += "\nError sending command: ${e.message}"
                }
            }
        }
    }

    /**
     * Tears down whatever the last attempt opened; any of the three may still be null.
     */
    override fun onCleared() {
        super.onCleared()
        commandOutputStream?.close()
        channel?.disconnect()
        session?.disconnect()
    }
}
