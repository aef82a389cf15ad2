/*
 * Keeps string values in a SharedPreferences file chosen by name, staging writes in one lazily
 * opened editor until commit writes them out. put and remove stage edits, and commit flushes them,
 * also writing the current time under the reserved key "t" when recordTimestamp is false.
 * getString reads values back, returning "" for absent or empty ones. When the context is null no
 * preferences are opened, so every call does nothing and commit reports true.
 */
package com.alipay.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.sdk.modules.util.StringUtils;

public class PreferenceStore {

    public String name;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public Context context;
    public boolean recordTimestamp;

    public PreferenceStore(Context context, String tag,
                           String name, boolean flag, boolean recordTimestamp) {
        this.name = "";
        this.preferences = null;
        this.editor = null;
        this.context = null;
        this.recordTimestamp = false;

        this.recordTimestamp = recordTimestamp;
        this.name = name;
        this.context = context;

        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            this.preferences = context.getSharedPreferences(name, 0);
        }
    }

    private void openEditor() {
        // The editor is created once and kept after commit, so each later put or remove adds to
        // the same editor.
        if ((this.editor == null) && (this.preferences != null)) {
            this.editor = this.preferences.edit();
        }
    }

    public void put(String key, String value) {
        // "t" is reserved for the commit timestamp, so callers can neither overwrite nor remove it
        // through put or remove.
        if ((StringUtils.isEmpty(key)) || (key.equals("t"))) {
            return;
        }
        openEditor();
        if (this.editor != null) {
            this.editor.putString(key, value);
        }
    }

    public void remove(String key) {
        if ((StringUtils.isEmpty(key)) || (key.equals("t"))) {
            return;
        }
        openEditor();
        if (this.editor != null) {
            this.editor.remove(key);
        }
    }

    public boolean commit() {
        // Stays true when nothing was ever staged, so a commit with no editor counts as success.
        boolean writeSuccess = true;
        long currentTimeStamp = System.currentTimeMillis();
        if (this.editor != null) {
            if (this.recordTimestamp == false) {
                if (this.preferences != null) {
                    this.editor.putLong("t", currentTimeStamp);
                }
            }
            // Editor.commit writes synchronously and returns false if the write fails.
            writeSuccess = this.editor.commit();
        }
        if ((this.preferences != null) && (this.context != null)) {
            // After the write, preferences is fetched again by name, but only when both
            // preferences and context are set.
            this.preferences = this.context.getSharedPreferences(this.name, 0);
        }
        return writeSuccess;
    }

    /**
     * 根据key返回string值 当前key不存在，返回""
     */
    public String getString(String key) {
        if (this.preferences != null) {
            String value = this.preferences.getString(key, "");
            if (!StringUtils.isEmpty(value)) {
                return value;
            }
        }

        return "";
    }

}
