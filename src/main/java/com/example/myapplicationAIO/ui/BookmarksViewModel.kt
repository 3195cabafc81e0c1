/*
 * Holds the bookmark list kept by UserDataStore and exposes it as a StateFlow. Each change
 * launches a coroutine that reads the stored list once, builds a new list and saves it, after
 * which the flow emits the saved list.
 */
package com.example.myapplicationAIO.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.myapplicationAIO.Bookmark
import com.example.myapplicationAIO.data.UserDataStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class BookmarksViewModel(application: Application) : ViewModel() {

    private val userDataStore = UserDataStore(application)

    /**
     * Lazily starts collecting at the first subscriber and keeps going until viewModelScope ends;
     * until the store emits, subscribers see an empty list.
     */
    val bookmarks: StateFlow<List<Bookmark>> = userDataStore.getBookmarks()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Lazily,
            initialValue = emptyList()
        )

    fun addBookmark(bookmark: Bookmark) {
        viewModelScope.launch {
            // The list is read from the store, not the lazily started state, which stays empty
            // until its first emission.
            val currentBookmarks = userDataStore.getBookmarks().first()
            val updatedBookmarks = currentBookmarks + bookmark
            userDataStore.saveBookmarks(updatedBookmarks)
        }
    }

    fun updateBookmark(oldBookmark: Bookmark, newBookmark: Bookmark) {
        viewModelScope.launch {
            // Bookmarks match by name only, so every entry sharing the old name is replaced; with
            // no match, the list is saved unchanged.
            val updatedList = userDataStore.getBookmarks().first().map { bookmark ->
                if (bookmark.name == oldBookmark.name) newBookmark else bookmark
            }
            userDataStore.saveBookmarks(updatedList)
        }
    }

    fun deleteBookmark(bookmark: Bookmark) {
        viewModelScope.launch {
            // Removes only the first element equal to the argument; if none is equal, the list is
            // saved unchanged.
            val updatedList = userDataStore.getBookmarks().first() - bookmark
            userDataStore.saveBookmarks(updatedList)
        }
    }

    // Metoda pentru înlocuirea întregii liste de marcaje
    fun replaceAllBookmarks(newBookmarks: List<Bookmark>) {
        viewModelScope.launch {
            userDataStore.saveBookmarks(newBookmarks)
        }
    }
}
