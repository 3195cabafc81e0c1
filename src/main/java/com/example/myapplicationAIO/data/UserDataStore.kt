/*
 * Stores bookmark and SSH connection lists as Gson JSON strings under two keys in one Preferences
 * DataStore, and reads them back as Flows. Each save replaces the whole stored list. Each getter
 * parses the JSON again on every store emission and yields an empty list until its key has been
 * written.
 */
package com.example.myapplicationAIO.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.example.myapplicationAIO.Bookmark
import com.example.myapplicationAIO.SshConnection
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** One Preferences DataStore for the whole process, in the app's files. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_data")

class UserDataStore(context: Context) {

    private val dataStore = context.dataStore
    private val gson = Gson()

    // --- Keys ---
    companion object {
        // These names are the keys the values are saved under, so renaming one leaves the earlier
        // JSON unread.
        val BOOKMARKS_KEY = stringPreferencesKey("bookmarks")
        val SSH_CONNECTIONS_KEY = stringPreferencesKey("ssh_connections")
    }

    // --- Bookmarks ---
    suspend fun saveBookmarks(bookmarks: List<Bookmark>) {
        val json = gson.toJson(bookmarks)
        // Overwrites the previous value with the whole list; an empty list is written as "[]", not
        // removed.
        dataStore.edit { it[BOOKMARKS_KEY] = json }
    }

    fun getBookmarks(): Flow<List<Bookmark>> = dataStore.data.map {
        it[BOOKMARKS_KEY]?.let { json ->
            val type = object : TypeToken<List<Bookmark>>() {}.type
            // If Gson returns null for the stored text, the !! throws inside the flow for the
            // collector.
            gson.fromJson<List<Bookmark>>(json, type)!!
        } ?: emptyList()
    }

    // --- SSH Connections ---
    suspend fun saveSshConnections(connections: List<SshConnection>) {
        val json = gson.toJson(connections)
        dataStore.edit { it[SSH_CONNECTIONS_KEY] = json }
    }

    fun getSshConnections(): Flow<List<SshConnection>> = dataStore.data.map {
        it[SSH_CONNECTIONS_KEY]?.let { json ->
            val type = object : TypeToken<List<SshConnection>>() {}.type
            // Parsed the same way as bookmarks, with the same !! behaviour.
            gson.fromJson<List<SshConnection>>(json, type)!!
        } ?: emptyList()
    }
}
