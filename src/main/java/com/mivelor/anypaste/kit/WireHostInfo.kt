/*
 * Serializable host address; if prefix length or lastSeen is missing in decoded input, it becomes
 * 24 or 0.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WireHostInfo(
    val networkPrefixLength: Int = 24,
    val hostAddress: String,
    val lastSeen: Long = 0,
)
