/*
 * Bundles a WireAppInfo with a WireEndpointInfo into one kotlinx-serializable value.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.Serializable

@Serializable
data class WireSyncInfo(val appInfo: WireAppInfo, val endpointInfo: WireEndpointInfo)
