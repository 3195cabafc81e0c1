/*
 * Holds a named external URL plus an optional internal URL and credentials.
 */
package com.example.myapplicationAIO

data class Bookmark(
    val name: String,
    val externalUrl: String,
    val internalUrl: String? = null,
    val username: String? = null,
    val password: String? = null
)
