/*
 * Describes a named SSH login reachable by an external and an optional internal address.
 */
package com.example.myapplicationAIO

data class SshConnection(
    val name: String,
    val externalHost: String,
    val externalPort: Int = 22,
    val internalHost: String? = null,
    val internalPort: Int? = 22,
    val username: String,
    val password: String? = null
)
