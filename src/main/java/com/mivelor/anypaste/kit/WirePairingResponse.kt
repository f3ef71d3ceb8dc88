/*
 * Serializable pairing reply holding two public keys as strings and a timestamp.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WirePairingResponse(val signPublicKey: String, val cryptPublicKey: String, val timestamp: Long)
