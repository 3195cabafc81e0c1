/*
 * Groups the saved bookmarks and SSH connections into one immutable value.
 */
package com.example.myapplicationAIO

data class AppConfig(
    val bookmarks: List<Bookmark>,
    val sshConnections: List<SshConnection>
)
