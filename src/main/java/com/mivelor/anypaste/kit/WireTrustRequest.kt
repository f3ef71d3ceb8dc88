/*
 * Pairs a WirePairingRequest with a signature string for kotlinx serialization.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WireTrustRequest(val pairingRequest: WirePairingRequest, val signature: String)
