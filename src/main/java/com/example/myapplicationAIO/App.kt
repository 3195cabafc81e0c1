/*
 * Builds the app's root composable: a Material scaffold whose bottom bar switches among three tab
 * routes, and a NavHost that maps those routes, plus a terminal route, to screens. A single
 * MainViewModel, built from the Application, is handed to the bookmark, SSH and about screens, so
 * they all share its state. The terminal screen gets only a connection name, read from its route
 * argument. The selected tab is worked out from the current back stack entry, so the highlight
 * follows navigation from any source, including screens that navigate on their own.
 */
package com.example.myapplicationAIO

import android.app.Application
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.myapplicationAIO.ui.AboutScreen
import com.example.myapplicationAIO.ui.BookmarksScreen
import com.example.myapplicationAIO.ui.MainViewModel
import com.example.myapplicationAIO.ui.MainViewModelFactory
import com.example.myapplicationAIO.ui.SshScreen
import com.example.myapplicationAIO.ui.TerminalScreen

/**
 * The route is both the NavHost destination and the key compared with the current route to decide
 * which tab is selected.
 */
private class Tab(val route: String, val label: String, val icon: ImageVector)

/**
 * The list order is the order of items in the bottom bar, and each route must match a composable
 * destination below, because navigating to an unknown route throws.
 */
private val tabs = listOf(
    Tab("bookmarks", "Bookmarks", Icons.Filled.Star),
    Tab("ssh", "SSH", Icons.Filled.Build),
    Tab("about", "About", Icons.Filled.Info)
)

@Composable
fun App() {
    /**
     * The view model factory needs an Application, and applicationContext provides it whichever
     * activity hosts App.
     */
    val application = LocalContext.current.applicationContext as Application
    // One MainViewModel, scoped to the activity, is shared by every screen.
    val mainViewModel: MainViewModel = viewModel(factory = MainViewModelFactory(application))
    val navController = rememberNavController()
    /**
     * This is read as state, so the bar recomposes on every destination change. It is null before
     * the graph is set, and on the terminal destination it reads terminal/{sshConnectionName}, so
     * no tab is marked selected there.
     */
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    MaterialTheme {
        // Scaffold passes the bottom bar's space as padding, and the NavHost applies it so screen
        // content is not drawn under the bar.
        Scaffold(
            bottomBar = {
                NavigationBar {
                    tabs.forEach { tab ->
                        NavigationBarItem(
                            selected = currentRoute == tab.route,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Popping back to the start destination with saveState stops
                                    // the back stack from growing on every tab tap. It also stores
                                    // each tab's state so restoreState can bring it back when that
                                    // tab is chosen again.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    // Tapping the tab that is already shown does not push a second
                                    // copy of it.
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = null) },
                            label = { Text(tab.label) }
                        )
                    }
                }
            }
        ) { padding ->
            NavHost(
                navController = navController,
                startDestination = "bookmarks",
                modifier = Modifier.padding(padding)
            ) {
                composable("bookmarks") { BookmarksScreen(navController, mainViewModel) }
                composable("ssh") { SshScreen(navController, mainViewModel) }
                composable("about") { AboutScreen(mainViewModel) }
                // SshConnectionItem navigates here with the connection's name, encoded.
                composable("terminal/{sshConnectionName}") { entry ->
                    TerminalScreen(entry.arguments?.getString("sshConnectionName") ?: "")
                }
            }
        }
    }
}
