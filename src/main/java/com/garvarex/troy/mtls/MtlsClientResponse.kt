package com.garvarex.troy.mtls

import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

/**
 * Converts an HTTP status and raw body into a React map, with the body encoded as base64 or null.
 */
data class MtlsClientResponse(val statusCode: Int, val data: ByteArray?) {
  fun toReadableMap(): WritableMap {
    val map = Arguments.createMap()
    map.putInt("statusCode", this.statusCode)
    // With Base64.DEFAULT, the encoded text is split into lines of at most 76 characters.
    map.putString("data", if (data != null) Base64.encodeToString(data, Base64.DEFAULT) else null)
    return map
  }
}
