/*
 * Persists a namespace's ConfigEntry map as one JSON array file under the app's files directory,
 * passed through CryptoUtils with the key on API 19 and above. saveSettings writes the whole map
 * and loadSettings reads it back, optionally keeping only the named services. Both do nothing or
 * return null until setKey has supplied a non-empty key, and SettingsManager names the file after
 * the app key.
 */
package com.alibaba.sdk.android.settings.storage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.crypto.CryptoUtils;
import com.alibaba.sdk.android.settings.service.ConfigEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class LocalSettingsStorage extends SettingsStorage {

    /**
     * Hash of the namespace used as the directory name, computed once in the constructor.
     */
    private final String hashedNamespace;

    public LocalSettingsStorage(String namespace, String fileName) {
        super(namespace, fileName);
        hashedNamespace = hashKey(namespace);
    }

    /**
     * The directory combines the files directory, two fixed segments and the resolved namespace
     * name, so each namespace keeps its file apart from the others.
     */
    private File getCacheDir(Context context) {
        File dir = context.getFilesDir();
        StringBuilder sb = new StringBuilder();
        sb.append(dir.getAbsolutePath());
        sb.append(File.pathSeparator);
        sb.append("emas");
        sb.append(File.pathSeparator);
        sb.append("settingservice");
        sb.append(File.pathSeparator);
        sb.append(resolveDirName());
        return new File(sb.toString());
    }

    /**
     *  如果加密后的值为空,使用非加密的命名空间
     */
    private String resolveDirName() {
        if (TextUtils.isEmpty(hashedNamespace)){
            return namespace;
        }
        return hashedNamespace;
    }

    /**
     * Entries with ttl at or below 0 are left out, so settings that never expire live only in
     * memory and are not restored from disk after a restart.
     */
    private String toJsonString(Map<String, ConfigEntry> configEntryMap) {
        JSONArray array = new JSONArray();
        for (Map.Entry<String, ConfigEntry> e : configEntryMap.entrySet()) {
            ConfigEntry entry = e.getValue();
            if (entry.ttl <= 0) {
                // 无效的数据
                continue;
            }

            array.put(entry.toJson());
        }

        return array.toString();
    }


    @Override
    public Map<String, ConfigEntry> loadSettings(Context context, Set<String> namespaces) {
        if (context == null) {
            return null;
        }
        File cacheDir = getCacheDir(context);
        if (!cacheDir.exists()) {
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(cacheDir, fileName);
        if (!file.exists()) {
            return null;
        }

        BufferedReader reader = null;
        // An empty key returns null before the file is opened, even below API 19 where no
        // decryption happens.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            reader = new BufferedReader(new FileReader(file));
            char[] buffer = new char[4096];
            StringBuilder builder = new StringBuilder();

            int len = -1;
            // read returns -1 at end of file, which ends the loop; each chunk of up to 4096 chars
            // is appended in order.
            while ((len = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }

            String ciphtext = builder.toString();
            String text = ciphtext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                text = CryptoUtils.decrypt(key, builder.toString());
            }
            if (TextUtils.isEmpty(text)) {
                return null;
            }

            JSONArray array = new JSONArray(text);
            if (array.length() <= 0) {
                return null;
            }

            Map<String, ConfigEntry> result = new HashMap<String, ConfigEntry>();
            // Entries that fromJson rejects are skipped, and if two entries share a service name
            // the later one wins. A null or empty filter keeps every entry.
            for (int i = 0; i != array.length(); i++) {
                ConfigEntry entry = ConfigEntry.fromJson(array.optJSONObject(i));
                if (entry == null) {
                    continue;
                }

                // 判断是否是目标服务的数据
                if (namespaces == null || namespaces.isEmpty()
                        || namespaces.contains(entry.getService())) {
                    result.put(entry.getService(), entry);
                }
            }

            // May be an empty map when no entry matched the filter.
            return result;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * synchronized so fetch tasks running on different executor threads don't write the same file
     * at once.
     */
    public synchronized void saveSettings(Context context, Map<String, ConfigEntry> configEntryMap) {
        if (context == null) {
            return;
        }
        File cacheDir = getCacheDir(context);
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                return;
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        File file = new File(cacheDir, fileName);

        // A null or empty map deletes the existing file; this happens before the key check, so it
        // works even without a key.
        if (configEntryMap == null || configEntryMap.isEmpty()) {
            if (file.exists()) {
                file.delete();
            }
            return;
        }
        BufferedWriter writer = null;

        if (TextUtils.isEmpty(key)) {
            return;
        }

        String finalStr = toJsonString(configEntryMap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            finalStr = CryptoUtils.encrypt(key, finalStr);
        }
        if (TextUtils.isEmpty(finalStr)) {
            return;
        }

        try {
            // false opens the file for overwriting, replacing the previous contents; write
            // failures are ignored.
            writer = new BufferedWriter(new FileWriter(file, false));
            writer.write(finalStr);
            writer.flush();

        } catch (IOException e) {

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Returns CryptoUtils.hash of the input, or the fixed fallback string when the hash algorithm
     * is unavailable.
     */
    private String hashKey(String key) {
        String hased = "0000000000000000";
        try {
            hased = CryptoUtils.hash(key);
        } catch (NoSuchAlgorithmException e) {
        }

        return hased;
    }
}
