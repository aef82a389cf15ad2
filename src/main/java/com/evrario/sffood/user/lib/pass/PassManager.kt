/*
 * Holds the pass module's login state in one process-wide object. init builds the UI config, keeps
 * the application and hands the server, CAS and app settings to PassSession. The tokens fsUss and
 * ussExtend live in memory and are mirrored AES-encrypted into SpCache. The user id lives in
 * PassSession and is filled by fetchUid. init must run before the tokens or login fields are read,
 * since SpCache reaches storage through PassManager.application.
 */
package com.evrario.sffood.user.lib.pass

import android.app.Application
import com.evrario.lib.app.BaseApplication
import com.evrario.network.NetworkManager
import com.evrario.pass.core.PassSession
import com.evrario.pass.core.crypto.AesCipher
import com.evrario.sffood.user.lib.model.BaseResponseModel2
import com.evrario.sffood.user.lib.pass.task.LogoutTask
import com.evrario.sffood.user.lib.pass.task.UidModel
import com.evrario.sffood.user.lib.pass.task.UidTask
import com.evrario.sffood.user.lib.pass.util.SpCache

object PassManager {

    /**
     * Cached in memory with "" meaning unset: the getter falls back to decrypting the stored copy,
     * and the setter updates memory and storage together.
     */
    var fsUss: String = ""
        get() {
            if (field.isEmpty()) {
                val fsUssEncrypt = SpCache.getString(key = "FSUSS_VALUE_ENCRYPT", def = "")
                val decrypt = AesCipher.decrypt(key = "12345678123456781234567812345678", encrypted = fsUssEncrypt)
                // A failed or empty decryption leaves "", so every later read retries the stored
                // copy until a value is set.
                field = if (decrypt?.isNotEmpty() == true) decrypt else ""
            }
            return field
        }
        set(value) {
            field = value
            // Clearing writes "" instead of encrypting it; before init, putString skips the write
            // and only the in-memory value changes.
            if (value.isEmpty()) {
                SpCache.putString(key = "FSUSS_VALUE_ENCRYPT", value = "")
                return
            }
            val fsUssEncrypt = AesCipher.encrypt(key = "12345678123456781234567812345678", cleartext = value)
            // A null encryption result is stored as "", which the getter reads back as no token.
            SpCache.putString("FSUSS_VALUE_ENCRYPT", fsUssEncrypt ?: "")
        }

    /**
     * Same caching and encrypted storage as fsUss, under its own preference key.
     */
    var ussExtend: String = ""
        get() {
            if (field.isEmpty()) {
                val fsUssEncrypt = SpCache.getString(key = "USSEXTEND_VALUE_ENCRYPT", def = "")
                val decrypt = AesCipher.decrypt(key = "12345678123456781234567812345678", encrypted = fsUssEncrypt)
                field = if (decrypt?.isNotEmpty() == true) decrypt else ""
            }
            return field
        }
        set(value) {
            field = value
            if (value.isEmpty()) {
                SpCache.putString(key = "USSEXTEND_VALUE_ENCRYPT", value = "")
                return
            }
            val fsUssEncrypt = AesCipher.encrypt(key = "12345678123456781234567812345678", cleartext = value)
            SpCache.putString("USSEXTEND_VALUE_ENCRYPT", fsUssEncrypt ?: "")
        }

    lateinit var passUIConfig: PassUIConfig

    lateinit var application: Application

    fun init(passConfig: SFPassInitConfig) {
        passUIConfig = passConfig.passUIConfigBuilder.build()
        application = passUIConfig.application
        val passUrl = passConfig.passUrl
        // Without a casConfig the three CAS values reach PassSession as empty strings.
        val casUrl = passConfig.casConfig?.casUrl ?: ""
        val casService = passConfig.casConfig?.casService ?: ""
        val casServiceId = passConfig.casConfig?.casServiceId ?: ""
        val platform = passConfig.platform
        val cuid = passConfig.cuid
        val appId = passConfig.appId
        val channel = passConfig.channel
        // True when any entry of supportLoginTypeList is a PassMessage.ErrorMessage.
        val hasErrorMsg = passUIConfig.supportLoginTypeList.any { it is PassMessage.ErrorMessage }
        PassSession.init(
            application,
            passUrl,
            casUrl,
            casService,
            casServiceId,
            platform,
            cuid,
            appId,
            channel,
            hasErrorMsg,
            passConfig.enableTwoFactor
        )
    }

    fun hasFsUss(): Boolean {
        return fsUss.isNotEmpty()
    }

    fun logout() {
        PassSession.clearCache()
        // Built before fsUss is cleared below, so the request carries the token being logged out.
        val parameters = LogoutTask.Parameters("fsUss" to fsUss)
        NetworkManager.getRecorder(BaseApplication.getInstance()).execute(p = parameters, task = LogoutTask::class.java, tail = {})
        // The empty tail ignores the reply, so both tokens are cleared locally whatever the server
        // returns.
        fsUss = ""
        ussExtend = ""
    }

    fun getUid(): String {
        return PassSession.uidValue
    }

    /**
     * The user id the push service binds (SFMixPushManager.bindUser), set by fetchUid.
     */
    val token: String get() = getUid()

    /**
     * done(true) only when the response holds a non-empty uid, which is then stored in
     * PassSession.uidValue; a missing response, data or uid gives done(false) and keeps the old
     * value.
     */
    fun fetchUid(done: (Boolean) -> Unit) {
        val params = UidTask.Parameters()

        NetworkManager.getRecorder(BaseApplication.getInstance()).execute(p = params, task = UidTask::class.java, tail = {
            val model = it.response
            val uid = model?.data?.uid
            if (!uid.isNullOrEmpty()) {
                PassSession.uidValue = uid
                done(true)
            } else {
                done(false)
            }
        })
    }

    /**
     * Returns true if the manager has been fully initialized (init() called).
     * Use this before accessing [application] to avoid UninitializedPropertyAccessException.
     */
    fun isInitialized(): Boolean {
        return ::passUIConfig.isInitialized && ::application.isInitialized
    }
    
    // 登录用户的手机号
    var loginUserPhone: String?
        get() = SpCache.getString("login_user_phone", "")
        set(value) {
            // Null is stored as "", so the getter then returns "" rather than null; these four
            // fields read SpCache on every access and keep no in-memory copy.
            SpCache.putString("login_user_phone", value ?: "")
        }
    
    // 登录用户的工号
    var loginJobNumber: String?
        get() = SpCache.getString("login_job_number", "")
        set(value) {
            SpCache.putString("login_job_number", value ?: "")
        }
    
    // 登录用户所属公司简写
    var loginCompanyShort: String?
        get() = SpCache.getString("login_company_short", "")
        set(value) {
            SpCache.putString("login_company_short", value ?: "")
        }
    
    // 登录用户的邮箱
    var loginUserEmail: String?
        get() = SpCache.getString("login_user_email", "")
        set(value) {
            SpCache.putString("login_user_email", value ?: "")
        }
}
