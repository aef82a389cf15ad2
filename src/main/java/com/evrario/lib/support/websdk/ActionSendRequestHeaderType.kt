/*
 * Captures the generic Map<String, String> type so Gson can deserialize JSON into a
 * string-to-string map.
 */
package com.evrario.lib.support.websdk

import com.google.gson.reflect.TypeToken

private class ActionSendRequestHeaderType : TypeToken<Map<String, String>>()
