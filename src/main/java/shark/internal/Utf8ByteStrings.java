/*
 * Encodes a Java string as UTF-8 bytes in an okio ByteString.
 */
package shark.internal;

import okio.ByteString;

class Utf8ByteStrings {
  static ByteString toByteString(String s) {
    return ByteString.encodeUtf8(s);
  }
}
