/*
 * Serializable key-exchange payload that carries two public keys, a timestamp and a signature, all
 * as strings except the timestamp. The companion factory builds it from raw byte arrays.
 */
package com.mivelor.anypaste.kit

import java.util.Base64
import kotlinx.serialization.Serializable

@Serializable
data class WireKeyExchangeMessage(
    val signPublicKey: String,
    val cryptPublicKey: String,
    val timestamp: Long,
    val signature: String
)
{
    companion object {
        /**
         * Encodes each byte array with the standard padded Base64 alphabet and passes the
         * timestamp through unchanged.
         */
        fun fromRawBytes(signPublicKey: ByteArray, cryptPublicKey: ByteArray, timestamp: Long, signature: ByteArray) : WireKeyExchangeMessage
        {
            return WireKeyExchangeMessage(
                signPublicKey = Base64.getEncoder().encodeToString(signPublicKey),
                cryptPublicKey = Base64.getEncoder().encodeToString(cryptPublicKey),
                timestamp = timestamp,
                signature = Base64.getEncoder().encodeToString(signature)
            )
        }
    }
}
