/*
 * Describes one page's request as url, content type, header and data, all nullable strings.
 */
package com.evrario.lib.support.websdk.model

data class WebRequest(var url: String?, var content_type: String?, var header: String?, var data: String?)
