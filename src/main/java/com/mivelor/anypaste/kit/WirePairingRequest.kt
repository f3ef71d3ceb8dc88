/*
 * Serializable pairing request holding two public keys as strings, an integer token and a
 * timestamp.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WirePairingRequest(val signPublicKey: String, val cryptPublicKey: String, val token: Int, val timestamp: Long)
