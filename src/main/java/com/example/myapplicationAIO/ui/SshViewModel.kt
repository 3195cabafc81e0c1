/*
 * Keeps the saved SSH connections as a StateFlow read from UserDataStore. Each change method
 * launches a coroutine in viewModelScope. That coroutine reads the stored list, builds a new list
 * from it and saves the whole list back, and the flow then shows the saved list.
 */
package com.example.myapplicationAIO.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.myapplicationAIO.SshConnection
import com.example.myapplicationAIO.data.UserDataStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SshViewModel(application: Application) : ViewModel() {
    private val userDataStore = UserDataStore(application)

    /**
     * Collection starts with the first subscriber and then runs as long as viewModelScope lives.
     * Until the store emits, subscribers see an empty list.
     */
    val sshConnections: StateFlow<List<SshConnection>> = userDataStore.getSshConnections()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun addSshConnection(connection: SshConnection) {
        viewModelScope.launch {
            // Reads the store, not the cached value, which is empty before the first emission.
            val currentList = userDataStore.getSshConnections().first()
            // Appends at the end with no duplicate check, so adding an equal connection twice
            // stores two entries.
            userDataStore.saveSshConnections(currentList + connection)
        }
    }

    fun updateSshConnection(oldConnection: SshConnection, newConnection: SshConnection) {
        viewModelScope.launch {
            // Every entry with the old connection's name is replaced
            val updatedList = userDataStore.getSshConnections().first().map {
                if (it.name == oldConnection.name) newConnection else it
            }
            userDataStore.saveSshConnections(updatedList)
        }
    }

    fun deleteSshConnection(connection: SshConnection) {
        viewModelScope.launch {
            val currentList = userDataStore.getSshConnections().first()
            // Removes only the first entry equal to the given one. If no entry is equal, the same
            // list is saved back unchanged.
            userDataStore.saveSshConnections(currentList - connection)
        }
    }

    fun replaceAllSshConnections(newConnections: List<SshConnection>) {
        viewModelScope.launch {
            // Overwrites the stored list without reading it first.
            userDataStore.saveSshConnections(newConnections)
        }
    }
}
