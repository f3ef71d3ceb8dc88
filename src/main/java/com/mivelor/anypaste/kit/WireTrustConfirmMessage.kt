/*
 * Serializable record holding a Long timestamp and a signature string.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WireTrustConfirmMessage(val timestamp: Long, val signature: String)
