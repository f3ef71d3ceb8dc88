/*
 * Bundles four strings into one record that kotlinx.serialization can encode and decode.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is missing.
 */
@Serializable
data class IdentityBlob(
    val sign: String,
    val crypt: String,
    val signPub: String,
    val cryptPub: String,
)
