/*
 * Serializable platform record; bitMode defaults to 64 when the field is omitted.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WirePlatform(
    val name: String,
    val arch: String,
    val bitMode: Int = 64,
    val version: String,
)
