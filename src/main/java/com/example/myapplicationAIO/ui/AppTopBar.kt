/*
 * Wraps Material 3's experimental TopAppBar so a screen can show a title bar by passing only its
 * text.
 */
package com.example.myapplicationAIO.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(title: String) {
    TopAppBar(title = { Text(title) })
}
