/*
 * Robolectric tests for SSH connections against a real Apache MINA SSHD server on the loopback
 * address, plus dialog editing and SshViewModel's add. The server accepts one username and
 * password pair and runs an interactive /bin/sh, so commands that are sent produce real output. A
 * second port is bound and released at once, leaving a port with nothing listening. Each test
 * starts the server, clears the store and opens the SSH tab, and the server is stopped afterwards.
 */
package com.example.myapplicationAIO

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.myapplicationAIO.data.UserDataStore
import com.example.myapplicationAIO.ui.SshViewModel
import com.example.myapplicationAIO.ui.TerminalViewModel
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SshTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val server = SshServer.setUpDefaultServer().apply {
        host = "127.0.0.1"
        // Port 0 lets the system pick a free port when the server starts. server.port is read
        // after start for the dialog input and the expected text.
        port = 0
        // The host key is generated in a new temp directory, so no key file carries over from
        // earlier runs.
        keyPairProvider = SimpleGeneratorHostKeyProvider(Files.createTempDirectory("sshd").resolve("host.key"))
        passwordAuthenticator = PasswordAuthenticator { user, password, _ -> user == "tester" && password == "secret" }
        // The shell runs interactively with stderr redirected into stdout, so error text also
        // reaches the terminal output.
        shellFactory = ProcessShellFactory("exec /bin/sh -i 2>&1", "/bin/sh")
    }
    /**
     * use closes the socket at once, which leaves a port that is most likely refusing connections.
     * It serves as the unreachable internal address.
     */
    private val closedPort = ServerSocket(0).use { it.localPort }

    @Before
    fun setUp() {
        server.start()
        rule.clearStore()
        rule.onNodeWithText("SSH").performClick()
    }

    @After
    fun tearDown() = server.stop(true)

    /**
     * The internal host and port point at the closed port and the external ones point at the
     * server, so a terminal is expected to fail internally and then succeed externally.
     */
    private fun addConnection(password: String) {
        rule.onNodeWithContentDescription("Add SSH Connection").performClick()
        rule.saveDialog(
            "Name" to "box", "External Host" to "127.0.0.1", "External Port" to "${server.port}",
            "Internal Host (Optional)" to "127.0.0.1", "Internal Port" to "$closedPort",
            "Username" to "tester", "Password (Optional)" to password
        )
        // The row's user@host:port line appears only once the connection is saved.
        rule.waitForText("tester@127.0.0.1:${server.port}")
    }

    private fun stored() = runBlocking { UserDataStore(rule.activity).getSshConnections().first() }

    @Test
    fun terminalFallsBackToTheExternalHostAndRunsCommands() {
        addConnection("secret")
        rule.onNodeWithText("box").performClick()
        // Connecting can take a while, so the test polls for up to 20 seconds until Send is
        // enabled, meaning isConnected is true.
        rule.waitUntil(20_000) { runCatching { rule.onNodeWithText("Send").assertIsEnabled() }.isSuccess }
        rule.onNode(hasText("Failed to connect to 127.0.0.1", substring = true)).assertExists()
        // The shell evaluates $((2+3)), so seeing hello-5 proves the command ran on the server and
        // was not just echoed back.
        rule.onNodeWithText("Command").performTextInput("echo hello-$((2+3))")
        rule.onNodeWithText("Send").performClick()
        rule.waitForText("hello-5")
    }

    @Test
    fun wrongPasswordFailsForEveryHost() {
        addConnection("wrong")
        rule.onNodeWithText("box").performClick()
        // With the wrong password both hosts fail, and the screen must report the overall failure
        // as well as the per-host Auth fail error.
        rule.waitForText("Connection failed for all available hosts.", timeoutMillis = 20_000)
        rule.onNode(hasText("Failed to connect to 127.0.0.1: Auth fail", substring = true)).assertExists()
    }

    @Test
    fun unknownConnectionNameIsReported() {
        // This view model is created directly with a name that is not in the store, and it must
        // report that name in its output within 5 seconds.
        val viewModel = TerminalViewModel(rule.activity.application, "missing")
        rule.waitUntil(5_000) { "Connection details not found for 'missing'" in viewModel.terminalOutput.value }
    }

    @Test
    fun editAndDeleteThroughTheDialogAndANonNumericPortSavesAs22() {
        rule.onNodeWithContentDescription("Add SSH Connection").performClick()
        // abc is not a number, yet the stored connection is expected to have 22 for both ports,
        // and a null internal host and password because those fields were left empty.
        rule.saveDialog("Name" to "box", "External Host" to "box.example", "External Port" to "abc", "Username" to "tester")
        rule.waitForText("tester@box.example:22")
        assertEquals(listOf(SshConnection("box", "box.example", 22, null, 22, "tester", null)), stored())

        rule.onNodeWithContentDescription("Edit SSH Connection").performClick()
        rule.onNodeWithText("Edit SSH Connection").assertExists()
        // Only the host and port are replaced, and the name and username must stay the same.
        rule.saveDialog("External Host" to "other.example", "External Port" to "2200")
        rule.waitForText("tester@other.example:2200")

        rule.onNodeWithContentDescription("Edit SSH Connection").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForText("box", present = false)
        assertTrue(stored().isEmpty())
    }

    @Test
    fun sshViewModelAddKeepsTheStoredConnections() {
        // The connection is seeded straight into storage, so the view model must keep the existing
        // connections when it adds. The result must be a followed by b.
        runBlocking { UserDataStore(rule.activity).saveSshConnections(listOf(SshConnection("a", "a.example", username = "root"))) }
        SshViewModel(rule.activity.application).addSshConnection(SshConnection("b", "b.example", username = "root"))
        rule.waitUntil(5_000) { stored().any { it.name == "b" } }
        assertEquals(listOf("a", "b"), stored().map { it.name })
    }
}
