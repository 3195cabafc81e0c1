/*
 * Builds the about screen, whose two buttons export and import the view model's bookmarks and SSH
 * connections as one JSON document through the system file pickers. Export takes both lists as an
 * AppConfig, serialises it with Gson and writes it to the file the user creates. Import reads a
 * picked file back into the same type and replaces both lists. Each file operation runs in a
 * coroutine of this composable's scope, started from the launcher's result callback. Below the
 * buttons, a block pushed to the bottom shows static details, a tappable link and a donation
 * image.
 */
package com.example.myapplicationAIO.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.example.myapplicationAIO.AppConfig
import com.example.myapplicationAIO.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader
import kotlinx.coroutines.launch

@Composable
fun AboutScreen(mainViewModel: MainViewModel) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val gson = Gson()

    // CreateDocument asks the user for a save location; a cancelled picker gives a null uri, so no
    // coroutine is launched.
    val exportConfigLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/json"),
        onResult = { uri ->
            uri?.let {
                coroutineScope.launch {
                    // The lists are read when the coroutine runs, not when the button is pressed,
                    // so the file holds their values at save time.
                    val config = AppConfig(
                        bookmarks = mainViewModel.bookmarks.value,
                        sshConnections = mainViewModel.sshConnections.value
                    )
                    val json = gson.toJson(config)
                    // A null stream from the resolver skips the write without notice; use closes
                    // the stream afterwards. toByteArray encodes as UTF-8 by default, which
                    // matches the reader in the import path.
                    context.contentResolver.openOutputStream(it)?.use { outputStream ->
                        outputStream.write(json.toByteArray())
                    }
                }
            }
        }
    )

    // GetContent returns the uri of an existing file; the string passed at launch filters the
    // picker by MIME type.
    val importConfigLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri ->
            uri?.let {
                coroutineScope.launch {
                    context.contentResolver.openInputStream(it)?.use { inputStream ->
                        val json = InputStreamReader(inputStream, Charsets.UTF_8).readText()
                        // The anonymous TypeToken subclass carries the full type to Gson.
                        val type = object : TypeToken<AppConfig>() {}.type
                        // An empty, malformed or list-less file is ignored before anything is
                        // replaced; Gson leaves a missing list null despite its type.
                        val appConfig = try {
                            gson.fromJson<AppConfig>(json, type)
                        } catch (e: JsonParseException) {
                            null
                        }
                        // return@use leaves only the stream block, so the stream is still closed
                        // and neither list is touched.
                        if (appConfig?.bookmarks == null || appConfig.sshConnections == null) return@use
                        // Bookmarks are replaced first, then connections; the check above
                        // guarantees neither list is null here.
                        mainViewModel.replaceAllBookmarks(appConfig.bookmarks)
                        mainViewModel.replaceAllSshConnections(appConfig.sshConnections)
                    }
                }
            }
        }
    )

    // The Scaffold padding is applied before the extra 16dp so the content starts below the top
    // bar.
    Scaffold(
        topBar = {
            AppTopBar(title = stringResource(R.string.about))
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // SpaceEvenly leaves equal gaps before, between and after the two buttons.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The string is only the suggested file name in the save dialog; the user may
                // change it.
                Button(onClick = { exportConfigLauncher.launch("ai_box_config.json") }) {
                    Text(stringResource(R.string.export_config))
                }
                Button(onClick = { importConfigLauncher.launch("application/json") }) {
                    Text(stringResource(R.string.import_config))
                }
            }
            Spacer(modifier = Modifier.weight(1f)) // Pushes the rest of the content to the bottom
            Text(text = "Version: V2.00", style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(16.dp))
            Text(text = "Author: Alex Morgan", style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(16.dp))
            val blogUrl = "https://blog.author-site.example"
            // The link annotation wraps only the URL text, so the "Blog: " prefix is not tappable;
            // a tap hands the URL to the platform to open.
            val annotatedString = buildAnnotatedString {
                append("Blog: ")
                withLink(LinkAnnotation.Url(url = blogUrl)) {
                    // The colour and underline come from this span, since the annotation is
                    // created without styles of its own.
                    withStyle(
                        style = SpanStyle(
                            color = MaterialTheme.colorScheme.primary,
                            textDecoration = TextDecoration.Underline
                        )
                    ) {
                        append(blogUrl)
                    }
                }
            }
            Text(text = annotatedString, style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(32.dp))
            // A fixed 200dp square keeps the QR code the same size on every screen width.
            Image(
                painter = painterResource(id = R.drawable.donation_qr_code),
                contentDescription = "Donation QR Code",
                modifier = Modifier.size(200.dp)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "Thank you for your support!", style = MaterialTheme.typography.bodySmall)
        }
    }
}
