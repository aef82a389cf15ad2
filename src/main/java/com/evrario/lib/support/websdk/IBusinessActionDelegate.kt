/*
 * Lets a host hand out its IBusinessActionSupport implementation.
 */
package com.evrario.lib.support.websdk

interface IBusinessActionDelegate {
    fun getBusinessActionSupport(): IBusinessActionSupport
}
