/*
 * Holds one employee authentication record that Gson maps to and from JSON, with each property
 * bound to the key named in its annotation. Every property is nullable and defaults to null, so a
 * key missing from the payload leaves that property null.
 */
package com.evrario.sffood.user.lib.pass.task

import com.google.gson.annotations.SerializedName
import com.evrario.sffood.user.lib.pass.login.AuditType

data class AuditInfoModel(
        @SerializedName("authId")
        val authId: String? = null,
        @SerializedName("companyId")
        val companyId: Long? = null,
        @SerializedName("employeeEmail")
        val employeeEmail: String? = null,
        @SerializedName("employeeName")
        val employeeName: String? = null,
        @SerializedName("jobNumber")
        val jobNumber: String? = null,
        @SerializedName("employeePhone")
        val employeePhone: String? = null,
        @SerializedName("authChannel")
        val authChannel: AuditType? = null,
        @SerializedName("authStatus")
        val authStatus: AuditResult? = null,
        @SerializedName("refuseMsg")
        val refuseMsg: String? = null
)
