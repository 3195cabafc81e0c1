/*
 * Creates SshViewModel instances with the given Application so that the ViewModel can open its
 * data store.
 */
package com.example.myapplicationAIO.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SshViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes when the requested class is SshViewModel or one of its supertypes. Any other
        // class falls through to the exception below.
        if (modelClass.isAssignableFrom(SshViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SshViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
