/*
 * HTTP verbs a task may declare, with POST used as the fallback.
 */
package com.evrario.lib.support.websdk.network.anno

enum class RequestMethodEnum {
    POST,
    GET
}
