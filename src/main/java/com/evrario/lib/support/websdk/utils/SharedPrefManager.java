/*
 * Reads and writes one private preferences file named by SHAREDPREF_SETTING, which
 * getSystemSharedPref opens from a Context. The String and remove helpers open it themselves,
 * either from the given Context or from NXWebManager.instance, while the typed helpers work on
 * whatever SharedPreferences the caller passes in. Methods ending in Sync, plus saveLong,
 * clearSharedPref and removeStringInSharedPref, write with commit and block until the write ends.
 * The rest use apply, which updates memory at once and writes to disk in the background. Most
 * helpers return early on an empty key, but saveStringInSharedPrefSync and removeSync throw
 * through checkKey instead.
 */
package com.evrario.lib.support.websdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrario.lib.support.websdk.NXWebManager;

public class SharedPrefManager {

    private static final String EXPIRED_KEY = "expired";

    private static final String SHAREDPREF_SETTING = "SHAREDPREF_SETTING";


    public static void removeStringInSharedPref(Context context, String key){
        if(TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences sharedPref;
        sharedPref = getSystemSharedPref(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Returns null for a null context or an empty name, and MODE_PRIVATE limits the file to the
     * calling app.
     */
    private static SharedPreferences getSharedPreferences(Context context, String sharedPrefName) {
        if(context == null || TextUtils.isEmpty(sharedPrefName)){
            return null;
        }
        return context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }

    public static void saveStringInSharedPref(Context context, String key, String value){
        if(TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences sharedPref;
        sharedPref = getSystemSharedPref(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // apply returns before the disk write finishes, yet a read in the same process sees the
        // new value at once.
        editor.putString(key, value);
        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static boolean saveStringInSharedPrefSync(String key, String value){
        // Unlike the Context-taking save, an empty key throws here instead of being ignored, and
        // the store is opened through NXWebManager.instance.
        checkKey(key);
        SharedPreferences sharedPref;
        sharedPref = getSystemSharedPref(NXWebManager.instance);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit reports whether the change reached persistent storage.
        return editor.commit();
    }


    /**
     * 移除key对应的value
     */
    public static boolean removeSync(String key){
        checkKey(key);
        SharedPreferences sharedPref;
        sharedPref = getSystemSharedPref(NXWebManager.instance);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        return editor.commit();
    }

    public static void checkKey(String key) {
        if(TextUtils.isEmpty(key)){
            throw new IllegalArgumentException("key should not be null or empty");
        }
    }

    public static String getStringInSharePref(String key, String defaultString) {
        if(TextUtils.isEmpty(key)){
            // An empty key yields null rather than defaultString, so a caller with a non-null
            // default can still get null.
            return null;
        }
        return getSystemSharedPref(NXWebManager.instance).getString(key, defaultString);
    }

    /**
     * Returns null when context is null, because getSharedPreferences refuses a null context.
     */
    public static SharedPreferences getSystemSharedPref(Context context) {
        return getSharedPreferences(context, SHAREDPREF_SETTING);
    }

    /**
     * The typed savers below do nothing for a null store or an empty key, and the getters return
     * defaultValue in the same cases.
     */
    public static void saveIntInSharePref(SharedPreferences sharedPref, String key, int value) {
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(key, value);
        editor.apply();

    }

    public static void saveIntInSharePrefSync(SharedPreferences sharedPref, String key, int value) {
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveLongInSharePref(SharedPreferences sharedPref, String key, long value) {
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong(key, value);

        editor.apply();
    }


    public static void saveLongInSharePrefSync(SharedPreferences sharedPref, String key, long value) {
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putLong(key, value);

        editor.commit();
    }

    public static void saveFloatInSharePrefSync(SharedPreferences sharedPref, String key, float value) {
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putFloat(key, value);

        editor.commit();
    }

    public static void saveBooleanInSharePref(SharedPreferences sharedPref, String key, boolean value) {
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putBoolean(key, value);

        editor.apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static boolean saveBooleanInSharePrefSync(SharedPreferences sharedPref, String key, boolean value) {
        if(sharedPref == null || TextUtils.isEmpty(key)){
            // Bad input returns false, the same result as a failed commit.
            return false;
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        return editor.commit();//保存成功返回true，失败返回false
    }

    public static boolean getBoolean(SharedPreferences sharedPref, String key, boolean defaultValue){
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return defaultValue;
        }
        return sharedPref.getBoolean(key, defaultValue);
    }

    public static int getInt(SharedPreferences sharedPref, String key, int defaultValue){
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return defaultValue;
        }
        return sharedPref.getInt(key, defaultValue);
    }

    public static long getLong(SharedPreferences sharedPref, String key, long defaultValue){
        if(sharedPref == null || TextUtils.isEmpty(key)){
            return defaultValue;
        }
        return sharedPref.getLong(key, defaultValue);
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveLong(SharedPreferences sharedPref, String key, long value){
        if(sharedPref == null) return ;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }



    @SuppressLint("CommitPrefEdits")
    public static void clearSharedPref(SharedPreferences sharedPref){
        if(sharedPref == null) return ;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
    }
}
