/*
 * Keeps saved bookmarks and SSH connections in UserDataStore and exposes them as StateFlows,
 * writing every change back as a whole new list. Each public method launches a coroutine in
 * viewModelScope, builds the new list and saves it, and the exposed flows then take the saved
 * value from the store. Adds read the stored list fresh under one shared mutex, updates and
 * deletes start from the current StateFlow value, and replace-all writes the given list as is.
 */
package com.example.myapplicationAIO.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.myapplicationAIO.Bookmark
import com.example.myapplicationAIO.SshConnection
import com.example.myapplicationAIO.data.UserDataStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MainViewModel(application: Application) : ViewModel() {

    private val userDataStore = UserDataStore(application)

    /**
     * Collected eagerly from creation, so the value is an empty list until the store first emits.
     */
    val bookmarks: StateFlow<List<Bookmark>> = userDataStore.getBookmarks()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val sshConnections: StateFlow<List<SshConnection>> = userDataStore.getSshConnections()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // --- CRUD Operations ---

    // Adds run one at a time, each from the stored list, so quick successive adds all keep.
    private val addMutex = Mutex()

    fun addBookmark(bookmark: Bookmark) {
        viewModelScope.launch {
            addMutex.withLock {
                val updatedList = userDataStore.getBookmarks().first() + bookmark
                userDataStore.saveBookmarks(updatedList)
            }
        }
    }

    fun updateBookmark(oldBookmark: Bookmark, newBookmark: Bookmark) {
        viewModelScope.launch {
            // Every entry whose name equals the old bookmark's name becomes the new one; with no
            // match the list is saved unchanged.
            val updatedList = bookmarks.value.map {
                if (it.name == oldBookmark.name) newBookmark else it
            }
            userDataStore.saveBookmarks(updatedList)
        }
    }

    fun deleteBookmark(bookmark: Bookmark) {
        viewModelScope.launch {
            // List minus an element drops only the first equal entry; with none equal the list is
            // saved as it was.
            val updatedList = bookmarks.value - bookmark
            userDataStore.saveBookmarks(updatedList)
        }
    }

    fun replaceAllBookmarks(newBookmarks: List<Bookmark>) {
        viewModelScope.launch {
            // Overwrites the stored list entirely, even with an empty list.
            userDataStore.saveBookmarks(newBookmarks)
        }
    }

    fun addSshConnection(connection: SshConnection) {
        viewModelScope.launch {
            // Shares addMutex with addBookmark, so a bookmark add and a connection add also wait
            // for each other.
            addMutex.withLock {
                val updatedList = userDataStore.getSshConnections().first() + connection
                userDataStore.saveSshConnections(updatedList)
            }
        }
    }

    fun updateSshConnection(oldConnection: SshConnection, newConnection: SshConnection) {
        viewModelScope.launch {
            val updatedList = sshConnections.value.map {
                if (it.name == oldConnection.name) newConnection else it
            }
            userDataStore.saveSshConnections(updatedList)
        }
    }

    fun deleteSshConnection(connection: SshConnection) {
        viewModelScope.launch {
            val updatedList = sshConnections.value - connection
            userDataStore.saveSshConnections(updatedList)
        }
    }

    fun replaceAllSshConnections(newConnections: List<SshConnection>) {
        viewModelScope.launch {
            userDataStore.saveSshConnections(newConnections)
        }
    }
}
