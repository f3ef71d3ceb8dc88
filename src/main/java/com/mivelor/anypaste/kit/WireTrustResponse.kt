/*
 * Pairs a WirePairingResponse with a signature string for kotlinx serialization.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WireTrustResponse(val pairingResponse: WirePairingResponse, val signature: String)
