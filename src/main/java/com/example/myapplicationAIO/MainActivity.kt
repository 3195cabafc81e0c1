/*
 * Entry activity that shows the App composable as its entire screen content.
 */
package com.example.myapplicationAIO

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass setup must run before content is set.
        super.onCreate(savedInstanceState)
        setContent { App() }
    }
}
