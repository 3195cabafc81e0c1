/*
 * Supplies TerminalViewModel with the application and a connection name, constructor arguments
 * that ViewModelProvider cannot pass by itself.
 */
package com.example.myapplicationAIO.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TerminalViewModelFactory(
    private val application: Application,
    private val sshConnectionName: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested ViewModel class is rejected with an exception.
        if (modelClass.isAssignableFrom(TerminalViewModel::class.java)) {
            return TerminalViewModel(application, sshConnectionName) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
