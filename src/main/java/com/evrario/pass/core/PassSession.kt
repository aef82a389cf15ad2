/*
 * Keeps a login session's user id and its USS, PToken and SToken key/value pairs in a private
 * SharedPreferences file named "pass_cache", with in-memory copies in front of it. init() must run
 * first: it opens the preferences, sets the HttpConfig URLs and the client fields, and can start a
 * CAS login. Each getter returns the in-memory copy and falls back to preferences when that copy
 * is empty, and each setter updates both. The USS and SToken values pass through AesCipher, and
 * getTokenDic() joins the three pairs into a cookie map.
 */
package com.evrario.pass.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.solrodor.sdk_login.SdkLogin
import com.solrodor.sdk_login.service.CasLoginService
import com.evrario.pass.core.crypto.AesCipher
import com.evrario.pass.core.http.HttpConfig
import java.util.HashMap

object PassSession {

    /**
     * Assigned only in init(), so any getter or setter that reads preferences before init() throws
     * because this lateinit is still unset.
     */
    private lateinit var sharedPrefs: SharedPreferences
    private lateinit var application: Application

    // In-memory cache
    private var uid: String = ""
    private var uss: String = ""
    private var pToken: String = ""
    private var sToken: String = ""

    /**
     * These three caches treat an empty string as "not loaded", so a value that is really empty in
     * preferences is read again on every get.
     */
    private var cachedUssValue: String = ""
    private var cachedPTokenValue: String = ""
    private var cachedSTokenValue: String = ""

    // Set in init()
    private lateinit var platform: String
    private lateinit var cuid: String
    private lateinit var appId: String
    private lateinit var channel: String

    private var casServiceId: String = ""

    private var casService: String = ""

    private var debugMode: Boolean = false

    // casLoginService lazy — resolved from SdkLogin on first access
    val casLoginService: CasLoginService by lazy { SdkLogin.get(CasLoginService::class.java) }

    // ── UID ───────────────────────────────────────────────────────────────────

    var uidValue: String
        get() {
            // The preference value is returned but not copied into uid, so every read goes back to
            // SharedPreferences until the setter runs.
            if (uid.isEmpty()) return sharedPrefs.getString("SHARE_PREFERENCE_UID_KEY", "") ?: ""
            return uid
        }
        set(value) {
            uid = value
            // The field and the preference are written together, so the value outlasts the
            // process.
            writePref("SHARE_PREFERENCE_UID_KEY", value)
        }

    // ── USS ───────────────────────────────────────────────────────────────────

    var ussKey: String
        get() {
            if (uss.isEmpty()) return sharedPrefs.getString("SHARE_PREFERENCE_USS_KEY", "") ?: ""
            return uss
        }
        set(value) {
            uss = value
            writePref("SHARE_PREFERENCE_USS_KEY", value)
        }

    // ── PToken ────────────────────────────────────────────────────────────────

    var pTokenKey: String
        get() {
            if (pToken.isEmpty()) return sharedPrefs.getString("SHARE_PREFERENCE_PTOKEN_KEY", "") ?: ""
            return pToken
        }
        set(value) {
            pToken = value
            writePref("SHARE_PREFERENCE_PTOKEN_KEY", value)
        }

    // ── SToken ────────────────────────────────────────────────────────────────

    val sTokenKey: String
        get() {
            // The property is read-only, so its key comes from preferences whenever sToken is
            // empty.
            if (sToken.isEmpty()) return sharedPrefs.getString("SHARE_PREFERENCE_STOKEN_KEY", "") ?: ""
            return sToken
        }

    // ── USS Value (AES encrypted) ─────────────────────────────────────────────

    var ussValue: String
        get() {
            if (cachedUssValue.isEmpty()) {
                // Try the AES-encrypted key first; fall back to the plain key
                val encrypted = sharedPrefs.getString("SHARE_PREFERENCE_USS_VALUE_ENCRYPT", "") ?: ""
                // decrypt returns "" for empty input and null on failure, and takeUnless turns
                // both into null so the plain key is tried next; for example, with nothing under
                // the encrypted key and "abc" under SHARE_PREFERENCE_USS_VALUE, "abc" is returned
                // and cached.
                cachedUssValue = AesCipher.Codec.decrypt("12345678123456781234567812345678", encrypted)
                    .takeUnless { it.isNullOrEmpty() }
                    ?: sharedPrefs.getString("SHARE_PREFERENCE_USS_VALUE", "")
                    ?: ""
            }
            return cachedUssValue
        }
        set(value) {
            cachedUssValue = value
            if (value.isEmpty()) {
                // Clear both keys
                writePref("SHARE_PREFERENCE_USS_VALUE", "")
                writePref("SHARE_PREFERENCE_USS_VALUE_ENCRYPT", "")
            } else {
                // A non-empty value writes only the encrypted key, so a plain value already stored
                // is kept but is not read while decryption succeeds; if encrypt returns null,
                // writePref removes the encrypted key.
                val encrypt = AesCipher.Codec.encrypt("12345678123456781234567812345678", value)
                writePref("SHARE_PREFERENCE_USS_VALUE_ENCRYPT", encrypt)
            }
        }

    // ── PToken Value ──────────────────────────────────────────────────────────

    var pTokenValue: String
        get() {
            // Unlike USS and SToken, this value is stored in plain text.
            if (cachedPTokenValue.isEmpty()) cachedPTokenValue = sharedPrefs.getString("SHARE_PREFERENCE_PTOKEN_VALUE", "") ?: ""
            return cachedPTokenValue
        }
        set(value) {
            cachedPTokenValue = value
            writePref("SHARE_PREFERENCE_PTOKEN_VALUE", value)
        }

    // ── SToken Value (AES encrypted) ──────────────────────────────────────────

    var sTokenValue: String
        get() {
            if (cachedSTokenValue.isEmpty()) {
                // Try the AES-encrypted key first; fall back to the plain key
                val encrypted = sharedPrefs.getString("SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT", "") ?: ""
                cachedSTokenValue = AesCipher.Codec.decrypt("12345678123456781234567812345678", encrypted)
                    .takeUnless { it.isNullOrEmpty() }
                    ?: sharedPrefs.getString("SHARE_PREFERENCE_STOKEN_VALUE", "")
                    ?: ""
            }
            return cachedSTokenValue
        }
        set(value) {
            cachedSTokenValue = value
            if (value.isEmpty()) {
                // Clear both keys
                writePref("SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT", "")
                writePref("SHARE_PREFERENCE_STOKEN_VALUE", "")
            } else {
                // As with USS, only the encrypted key is written, and a null result from encrypt
                // removes that key.
                val encrypt = AesCipher.Codec.encrypt("12345678123456781234567812345678", value)
                writePref("SHARE_PREFERENCE_STOKEN_VALUE_ENCRYPT", encrypt)
            }
        }

    // ── Init-only properties ──────────────────────────────────────────────────

    // Getters for properties set during init()
    val platformName: String get() = platform
    val cuidValue: String get() = cuid
    val appIdValue: String get() = appId
    val channelValue: String get() = channel

    /**
     * Must run before any member that reads preferences or the application. The CAS login starts
     * only when autoCasLogin is true and casServiceId, casUrl and casService are all non-empty;
     * that call is also the first access that resolves the lazy casLoginService.
     */
    fun init(
        application: Application,
        passUrl: String,
        casUrl: String,
        casService: String,
        casServiceId: String,
        platform: String,
        cuid: String,
        appId: String,
        channel: String,
        autoCasLogin: Boolean,
        debugMode: Boolean,
    ) {
        sharedPrefs = application.getSharedPreferences("pass_cache", Context.MODE_PRIVATE)
        this.application = application
        // HttpConfig is set before the login call, so login() receives the new casUrl.
        HttpConfig.baseUrl = passUrl
        HttpConfig.casUrl = casUrl
        this.platform = platform
        this.cuid = cuid
        this.appId = appId
        this.channel = channel
        this.casServiceId = casServiceId
        this.casService = casService
        this.debugMode = debugMode
        if (casServiceId.isNotEmpty() && casUrl.isNotEmpty() && casService.isNotEmpty() && autoCasLogin) {
            casLoginService.login(HttpConfig.casUrl, application)
        }
    }

    fun clearCache() {
        // Each setter clears both its cache and its stored value, but the USS, PToken and SToken
        // key names stay, so getTokenDic() then returns an empty map because every value is empty.
        ussValue = ""
        pTokenValue = ""
        sTokenValue = ""
        uidValue = ""
    }

    fun getAppLanguage(): String {
        // Returns the language code of the application's current configuration, such as "en".
        return application.resources.configuration.locale.language
    }

    fun getStringResource(resId: Int): String {
        return application.getString(resId)
    }

    fun getResourceString(resId: Int): String = getStringResource(resId)

    val language: String get() = getAppLanguage()

    val cookieMap: Map<String, String> get() = getTokenDic()

    private fun writePref(key: String, value: String?) {
        if (value == null) {
            // commit() writes synchronously on the calling thread and its result is ignored; a
            // null value removes the key instead of storing it.
            sharedPrefs.edit().remove(key).commit()
        } else {
            sharedPrefs.edit().putString(key, value).commit()
        }
    }

    fun getTokenDic(): Map<String, String> {
        val map = HashMap<String, String>()
        // A pair is added only when both its key and value are non-empty, and equal key names
        // overwrite in order, so SToken wins. Example: ussKey "U"/"v1", empty pTokenKey, sTokenKey
        // "S"/"v2" gives {U=v1, S=v2}.
        if (ussValue.isNotEmpty() && ussKey.isNotEmpty()) {
            map[ussKey] = ussValue
        }
        if (pTokenValue.isNotEmpty() && pTokenKey.isNotEmpty()) {
            map[pTokenKey] = pTokenValue
        }
        if (sTokenValue.isNotEmpty() && sTokenKey.isNotEmpty()) {
            map[sTokenKey] = sTokenValue
        }
        return map
    }
}
