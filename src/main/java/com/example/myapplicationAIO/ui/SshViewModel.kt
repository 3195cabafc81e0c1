package com.example.myapplicationAIO.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.myapplicationAIO.SshConnection
import com.example.myapplicationAIO.data.UserDataStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SshViewModel(application: Application) : ViewModel() {
    private val userDataStore = UserDataStore(application)

    /**
     * Lazily starts collecting on first subscriber and never stops, so value is emptyList until
     * the store first emits.
     */
    val sshConnections: StateFlow<List<SshConnection>> = userDataStore.getSshConnections()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun addSshConnection(connection: SshConnection) {
        viewModelScope.launch {
            // Reads the cached value, not the store, so an add before the first emission saves a
            // list holding only this connection.
            val currentList = sshConnections.value
            userDataStore.saveSshConnections(currentList + connection)
        }
    }

    fun updateSshConnection(oldConnection: SshConnection, newConnection: SshConnection) {
        viewModelScope.launch {
            // Every entry with the old connection's name is replaced
            val updatedList = sshConnections.value.map {
                if (it.name == oldConnection.name) newConnection else it
            }
            userDataStore.saveSshConnections(updatedList)
        }
    }

    fun deleteSshConnection(connection: SshConnection) {
        viewModelScope.launch {
            val currentList = sshConnections.value
            // List minus removes only the first element equal to the connection, using data class
            // or equals semantics.
            userDataStore.saveSshConnections(currentList - connection)
        }
    }

    fun replaceAllSshConnections(newConnections: List<SshConnection>) {
        viewModelScope.launch {
            // Overwrites the stored list outright; an empty list clears every connection.
            userDataStore.saveSshConnections(newConnections)
        }
    }
}
