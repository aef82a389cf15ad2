/*
 * Builds device identity strings and keeps license data in plain files under a configurable
 * directory. A generated device ID and a list of license codes are stored as UTF-8 lines. The sd
 * file holds one line passed through NativeLib.getCipher, carrying first-run time, expiry and
 * status joined by '&'. Every file location comes from licensePath, so setLicensePath must be
 * called before reads or writes to take effect. createMenu must run before a new file is written
 * because it creates that directory.
 */
package com.brivavio.ddscanner.activate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.briderex.decoder.NativeLib;
import com.brivavio.ddscanner.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Utility {
    public static final String TAG = "Utility";
    /**
     * Base directory for every file this class reads or writes; it is changed only through
     * setLicensePath.
     */
    private static String licensePath = "/sdcard";
    /**
     * Returned as the second field of getDeviceInfo; it stays empty until setUniqueId is called.
     */
    private static String uniqueId = "";
    /**
     * One native instance, used both to produce the sd file's stored line and to turn it back into
     * plain text.
     */
    private static final NativeLib nativeLib = new NativeLib();

    public static void setLicensePath(String licensePath) {
        Utility.licensePath = licensePath;
    }

    public static String getUniqueId() {
        return uniqueId;
    }

    public static void setUniqueId(String uniqueId) {
        Utility.uniqueId = uniqueId;
    }

    /**
     * 获取sd设备信息文件路径
     * @return
     */
    public static String getDeviceIdPath() {
        // Resolves to sdDevice inside the current licensePath, so it follows later setLicensePath
        // calls.
        return String.format("%s/sdDevice", getMenu());
    }

    /**
     * 获取sd授权文件路径
     * @return
     */
    public static String getLicensePath() {
        return String.format("%s/sdLicense", getMenu());
    }

    /**
     * 获取存储目录
     * @return
     */
    public static String getMenu() {
        return licensePath;
    }

    /**
     * 尝试打开MAC地址服务
     * @param wifi
     * @return 本次调用是否打开了wifi
     */
    private static boolean tryOpenMAC(WifiManager wifi) {
        boolean needClose = false;
        int state = wifi.getWifiState();
        if (state != WifiManager.WIFI_STATE_ENABLED && state != WifiManager.WIFI_STATE_ENABLING) {
            wifi.setWifiEnabled(true);
            needClose = true;
        }
        return needClose;
    }

    private static void tryCloseMAC(WifiManager wifi) {
        wifi.setWifiEnabled(false);
    }

    /**
     * 判断网络连接是否打开
     *
     * @param context 上下文环境
     * @return 网络连接打开状态
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context, when there is no active network, or when the active
        // network reports itself unavailable.
        if (context != null) {
            ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = mConnectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * 获取设备信息
     *
     * @param context
     * @return 设备信息
     */
    public static String getDeviceInfo(Context context) {
        // Produces "mac,uniqueId,androidId", where the first field is the fixed value from
        // getWifiMac.
        String deviceId = getWifiMac(context);
        String packageName = getUniqueId();
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return String.format("%s,%s,%s", deviceId, packageName, android_id);
    }

    /**
     * 创建存储目录
     * @return
     */
    private static File createMenu() {
        // mkdir creates only the last directory level, so the parent must already exist. A failure
        // is not reported here and shows up later as a write error.
        File file = new File(Utility.getMenu());
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 一次性写多行
     * @param contents
     * @param file
     * @return
     */
    private static boolean writeListLine(List<String> contents, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
            OutputStreamWriter writer = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            // Writes at most the first 10 entries and replaces any previous content, which is how
            // the license list is capped.
            for (int i = 0; i < Math.min(contents.size(), 10); i++) {
                bufferedWriter.write(contents.get(i));
                bufferedWriter.newLine();
            }
            bufferedWriter.flush();
            bufferedWriter.close();
            return true;
        } catch (FileNotFoundException e) {
            LogUtils.e(String.format("writeLicenseInfo-File[%s] is not found", file.getAbsolutePath()));
        } catch (IOException e) {
            LogUtils.e(String.format("writeLicenseInfo- Write file[%s] encountered IO error", file.getAbsolutePath()));
        }
        return false;
    }

    /**
     * 写一行
     * @param content
     * @param file
     * @return
     */
    private static boolean writeLine(String content, File file) {
        // Overwrites the whole file with one line followed by a line separator.
        try {
            FileOutputStream fos = new FileOutputStream(file.getAbsolutePath());
            OutputStreamWriter writer = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(content);
            bufferedWriter.newLine();
            bufferedWriter.flush();
            bufferedWriter.close();
            return true;
        } catch (FileNotFoundException e) {
            LogUtils.e(String.format("writeLicenseInfo-File[%s] is not found", file.getAbsolutePath()));
        } catch (IOException e) {
            LogUtils.e(String.format("writeLicenseInfo- Write file[%s] encountered IO error", file.getAbsolutePath()));
        }
        return false;
    }


    /**
     * 读取第一行
     * @param file
     * @return
     */
    private static String readLine(File file) {
        // Returns "unknown" for a null or missing file or on a read error, but returns null when
        // the file exists and is empty, since readLine then yields null.
        String result = "unknown";
        if (file == null) {
            return "unknown";
        }
        if (!file.exists()) {
            return "unknown";
        }
        try {
            InputStream is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            result = br.readLine();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取多行
     * @param file
     * @return
     */
    private static List<String> readListLine(File file) {
        // Yields an empty list for a null or missing file; on an I/O error it returns the lines
        // read before the failure.
        List<String> contents = new ArrayList<>();
        if (file == null) {
            return contents;
        }
        if (!file.exists()) {
            return contents;
        }
        try {
            InputStream is = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            while (line != null) {
                contents.add(line);
                line = br.readLine();
            }
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents;
    }


    /**
     * SD授权文件的内容：记录最新授权码，最多保留10条。
     * @param license 授权码
     * @param file 存储的目标文件
     * @return
     */
    private static boolean writeSdLicense(String license, File file) {

        // New codes go to the front, and a code already present keeps its place, so the file stays
        // newest-first without adding duplicates. Example: a file holding L1..L10 plus a new L0
        // becomes L0..L10 in memory, and writeListLine keeps only L0..L9, dropping L10.
        List<String> contents;
        if (file.exists()) { // 若文件已经存在，保留原有数据，插入新的内容
            contents = readListLine(file);

            if (!contents.contains(license)) {
                contents.add(0, license); //新license放在最上面
            }

        } else {  // 若文件不存在，创建新的文件，写入此次授权码

            contents = new ArrayList<>();
            contents.add(license);
        }
        return writeListLine(contents, file);
    }

    /**
     * 写入sd文件,此过程加密兑密
     *
     * @info 加密信息
     * @return
     */
    public static boolean writeSdFile(StatusResult info) {
        try {
            // Unlike writeLicenseInfo, this never creates the file: it only updates an sd file
            // that already exists and returns false otherwise.
            String path = licensePath +"/sdFile";
            File file = new File(path);
            if (!file.exists()) {
                LogUtils.e("file is not exists Path:" + path);
                return false;
            }

            String content = readLine(file); // 取出文件中的内容

            StatusResult oldResult = parseStatusResult(content);// 对内容进行解密并返回结果
            if (oldResult == null) {
                LogUtils.e("parse result failed!");
                // An sd file whose line cannot be parsed is deleted, and false is returned.
                file.delete();  // 解密失败，删除sd文件
                return false;
            }

            // 相等表示无需更新，直接返回true
            if (oldResult.getExpireTime() == info.getExpireTime() && oldResult.getStatus() == info.getStatus()) {
                return true;
            }

            // Days become milliseconds for storage, so 30 days gives 30*24*60*60*1000 =
            // 2,592,000,000. The first-run time is carried over from the old record so an update
            // does not reset it, and the line becomes firstRunTime&expireMillis&status.
            long expireTime = info.getExpireTime() * 24 * 60 * 60 *1000L; //单位：毫秒
            long firstRunTime = oldResult.getFirstRunTime();
            String str = String.valueOf(firstRunTime) + "&" + expireTime + "&" + info.getStatus();// 拼接

            // parseStatusResult applies this same getCipher call to the stored line and expects to
            // get back this '&'-separated string.
            content = nativeLib.getCipher(str);// 加密
            if (null == content) {
                LogUtils.e("get Cipher failed!");
                return false;
            }
            return writeLine(content, file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解密
     * @param content
     * @return
     */
    private static StatusResult parseStatusResult(String content) {
        // Requires exactly two '&' separators and numeric fields; anything else returns null,
        // including a null from getCipher or a NumberFormatException. Example: "1000&2592000000&1"
        // gives firstRunTime 1000, expireTime 30 days and status 1.
        if (content == null) {
            LogUtils.e("parse result failed data is null!");
            return null;
        }
        content = nativeLib.getCipher(content);
        try {
            /* 检测&个数*/
            int count = 0;
            char[] chars = content.toCharArray();
            int len = chars.length;
            for(int i = 0; i < len; i++) {
                if (chars[i] == '&') {
                    count++;
                }
            }
            if (count != 2) {
                LogUtils.e(content); // 打印乱码字符
                return null;
            }

            /* 根据&分割*/
            String[] temp = content.split("&", 3);
            if (temp.length == 3) {
                StatusResult result = new StatusResult();
                result.setFirstRunTime(Long.parseLong(temp[0]));
                // Integer division drops partial days, so 36 hours stored as 129,600,000 ms reads
                // back as 1.
                result.setExpireTime((int) ((Long.parseLong(temp[1]))/24/60/60/1000));
                result.setStatus(Integer.parseInt(temp[2]));
                return result;
            } else {

                return null;
            }

        } catch (Exception e) {
            LogUtils.e(content); // 打印乱码字符

            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param context
     * @param license
     * @return
     */
    public static boolean writeLicenseInfo(Context context, String license) {
        // Creates the directory before the license list is written at getLicensePath.
        createMenu();
        return writeSdLicense(license, new File(getLicensePath()));
    }

    private static String getSn(Context context) {
        String result = "unknown";
        try {
            // Build.SERIAL can be null. That case is only logged, so null is returned instead of
            // "unknown".
            result = Build.SERIAL;
            if (result == null) {
                LogUtils.e("get sn failed");
            }
        } catch (Exception e) {
            LogUtils.e("get sn failed" + e);

        }
        return result;

    }

    public static String getModel(Context context) {
        String result = Build.MODEL;

        if (result == null) {
            result = "unknown";
        }
        return result;
    }

    public static String appEngine(Context context) {
        String mac;

        String sn;
        mac = getWifiMac(context);

        sn = getSn(context);

        // Yields "mac|serial|2.0"; a null serial appears as the text "null" because
        // StringBuffer.append turns a null String into that word.
        return new StringBuffer().append(mac).append("|").append(sn).append("|").append("2.0").toString();
    }

    public static String getPackageName(Context context) {
        String packageName = "unknown";
        try {
            // Any exception leaves the default "unknown" in place.
            packageName = context.getPackageName();
        } catch (Exception e) {

        }
        return packageName;
    }

    public static String getDeviceId() {
        try {
            // Generates a random UUID once and stores it, and later calls read it back, so the ID
            // lasts as long as the file does. If the write fails, the new UUID is still returned
            // and the next call creates a different one.
            createMenu();
            File file = new File(getDeviceIdPath());
            if (file.exists()) {
                return readLine(file);
            }
            String deviceId = UUID.randomUUID().toString();
            writeLine(deviceId, file);
            return deviceId;
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Returns the same constant on every call; the context argument is not read.
     */
    private static String getWifiMac(Context context) {
        String mac = "02:00:00:00:00:00";

        return mac;

    }

}
