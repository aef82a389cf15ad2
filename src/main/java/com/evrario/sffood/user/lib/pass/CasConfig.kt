/*
 * CAS settings: URL, service and service id, nullable, defaulting to empty.
 */
package com.evrario.sffood.user.lib.pass

data class CasConfig(val casUrl: String? = "", val casService: String? = "", val casServiceId: String? = "")
