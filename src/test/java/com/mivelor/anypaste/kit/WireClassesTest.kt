/*
 * Checks that the wire classes decode peer JSON that leaves optional fields out, filling in
 * defaults instead of failing.
 */
package com.mivelor.anypaste.kit

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WireClassesTest {
    @Test
    fun decodesPeerJsonWithDefaults() {
        val info = Json.decodeFromString(WireSyncInfo.serializer(), """{"appInfo":{"appInstanceId":"peer","appVersion":"1","appRevision":"r","userName":"u"},
            "endpointInfo":{"deviceId":"d","deviceName":"Desk","platform":{"name":"Linux","arch":"x64","version":"6"},
            "hostInfoList":[{"hostAddress":"127.0.0.1"}],"port":13134}}""")
        // Neither bitMode nor networkPrefixLength appears in the input above, so 64 and 24 can
        // only come from the classes' defaults.
        assertEquals(64, info.endpointInfo.platform.bitMode)
        assertEquals(24, info.endpointInfo.hostInfoList[0].networkPrefixLength)
        assertNull(info.appInfo.pairingVersion)
        // The prepare response omits needIcon, which must decode to null rather than to a default
        // flag.
        val prepare = Json.decodeFromString(WirePushPrepareResponse.serializer(), """{"pasteId":1,"chunkCount":2,"chunkSize":4,"sessionToken":"t"}""")
        assertNull(prepare.needIcon)
    }
}
