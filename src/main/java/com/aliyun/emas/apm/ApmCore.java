/*
 * Counts app launches and returns from the background, and reports them for the configured
 * components as gzipped, HMAC-signed JSON posted over HTTPS. init runs once: it collects the
 * components' product ids and queues the launch time. Lifecycle callbacks queue a timestamp when
 * the app comes back after at least 30 seconds away, and try to flush the backlog when the app
 * goes to the background. Each attempt is handed to the SettingsController's settings task
 * together with the executor. Its callback uploads on a new thread under a shared lock. Timestamps
 * that fail to send are kept in a private file, capped at 600, and resent on the next attempt; a
 * successful send deletes the file.
 */
package com.aliyun.emas.apm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.Settings;
import com.aliyun.emas.apm.settings.SettingsController;
import com.aliyun.emas.apm.util.HmacUtils;
import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApmCore implements LifecycleObserver {

    /**
     * Matches each character that is not a letter or digit; stripNonAlphanumeric uses it to remove
     * the hyphens from random UUIDs.
     */
    private static final Pattern NON_ALNUM_PATTERN = Pattern.compile("[^\\p{Alnum}]");
    private Context context;
    private ApmOptions options;
    private List<String> productIds;
    /**
     * Time of the last onBackground call, in SystemClock.elapsedRealtime milliseconds; 0 means the
     * app has not gone to the background since start, which blocks foreground uploads.
     */
    private long lastBackgroundTime = 0;
    /**
     * Upload threads synchronize on this so that loading, sending and rewriting the timestamp file
     * never interleave between two concurrent attempts.
     */
    private final Object lock = new Object();
    private SettingsController settingsController;
    private ApmSession session;
    private Executor executor;
    /**
     * Set by the first init call only; later init calls and lifecycle callbacks before init see it
     * and return early.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Private so that the single instance comes from InstanceHolder through getInstance.
     */
    private ApmCore() {
    }

    public static ApmCore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * setSettingsController and setExecutor must be called before this, because
     * fetchSettingsThenUpload does nothing while the controller is null. In that case the launch
     * timestamp is dropped, not stored.
     */
    public void init(ApmOptions options, ApmSession session) {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        this.context = options.getApplication().getApplicationContext();
        this.options = options;
        this.session = session;
        AppLifecycleSubject.getInstance().addObserver(this);
        this.productIds = new ArrayList();
        List<Class<? extends BaseComponent>> components = options.getComponents();
        if (!components.isEmpty()) {
            for (Class c : components) {
                try {
                    // Each component class is instantiated through its no-argument constructor
                    // only to read its product id. A class that fails to construct is logged and
                    // skipped, and empty ids are ignored.
                    BaseComponent component = (BaseComponent) c.getDeclaredConstructor().newInstance();
                    String productId = component.getProductId();
                    if (!TextUtils.isEmpty(productId)) {
                        this.productIds.add(productId);
                    }
                } catch (Throwable e) {
                    Log.e("Apm", "fail to get product id", e);
                }
            }
        }
        // Queues the launch with the wall-clock time in milliseconds; lifecycle events later use
        // the same kind of timestamp.
        fetchSettingsThenUpload(new Date().getTime());
    }

    /**
     * A null or empty list deletes the backlog file instead of writing an empty array. Otherwise
     * the whole file is replaced with the list serialized as a Long array. Write errors are
     * swallowed, so a failed save silently loses the backlog.
     */
    private void saveTimestamps(List<Long> ts) {
        ObjectOutputStream out = null;
        try {
            if (ts == null || ts.isEmpty()) {
                File file = new File(context.getFilesDir().getPath() + "/emas-apm.adt");
                if (file.exists()) {
                    file.delete();
                }
                return;
            }
            OutputStream os = context.openFileOutput("emas-apm.adt", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(os);
            Long[] ary = new Long[ts.size()];
            ts.toArray(ary);
            out.writeObject(ary);
            out.flush();
        } catch (Throwable e) {

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Returns a mutable list, empty when the file is missing, unreadable or rejected. Callers
     * append to it and may save it back.
     */
    private List loadTimestamps() {
        List ts = new ArrayList<Long>();
        ObjectInputStream in = null;
        try {
            InputStream is = context.openFileInput("emas-apm.adt");
            int size = is.available();
            // Rejects a file that reports 0 or more than 40 KiB (40 * 1024 bytes) available before
            // deserializing it, returning the empty list.
            if (size == 0 || size > 40 * 1024) {
                return ts;
            }
            in = new ObjectInputStream(is);
            Long[] ary = (Long[]) in.readObject();
            if (ary != null && ary.length > 0) {
                ts.addAll(Arrays.asList(ary));
            }
        } catch (Throwable e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }

        }
        return ts;
    }

    /**
     * Nothing happens when no component supplied a product id or no controller is set, so such
     * calls neither send nor store their timestamp. A null ts means flush only the stored backlog.
     */
    private void fetchSettingsThenUpload(Long ts) {
        if (!productIds.isEmpty() && settingsController != null) {
            settingsController.getSettingsTask().a(executor, settings -> onSettingsReady(ts, settings));
        }
    }

    /**
     * The settings object is not used; the callback only starts a dedicated thread so that the
     * blocking HTTP call does not run on the executor's thread.
     */
    private void onSettingsReady(Long ts, Settings ignored) {
        new Thread(() -> uploadEvent(ts)).start();
    }

    /**
     * Trace: the file holds [t1, t2] and ts is t3, so [t1, t2, t3] are sent together. On success
     * the file is deleted. On failure only t3 is appended, because t1 and t2 are still in the
     * untouched file, leaving [t1, t2, t3].
     */
    private void uploadEvent(Long ts) {
        synchronized (lock) {
            List<Long> timestamps = withTimestamp(ts);
            // Happens for a background flush (ts null) with no stored backlog: no request is made.
            if (timestamps.isEmpty()) {
                return;
            }
            boolean sent = sendEvents(timestamps);
            if (sent) {
                saveTimestamps(null);
            } else {
                if (ts != null && ts > 0) {
                    recordTimestamp(ts);
                }
            }
        }
    }

    /**
     * Builds the report body and gzips its JSON text. It returns null if building the JSON fails,
     * the app's own package lookup fails, or compression fails; sendEvents treats that as a failed
     * send.
     */
    private byte[] buildCompressedPayload(List<Long> tsList) {
        JSONObject body;
        try {
            body = new JSONObject();
            body.put("protocolVersion", "1.0");
            body.put("platform", "android");
            body.put("eventId", "pv");
            body.put("utdid", UTDevice.getUtdid(options.getApplication().getApplicationContext()));
            body.put("sessionId", session.getSessionId());
            // A fresh id per request: a random UUID lowercased with its hyphens removed.
            body.put("uuid", stripNonAlphanumeric(UUID.randomUUID().toString()));
            JSONObject sdk = new JSONObject();
            sdk.put("name", "apm");
            sdk.put("version", "1.3.0");
            body.put("sdk", sdk);
            JSONObject app = new JSONObject();
            app.put("name", context.getPackageName());
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String build = getAppBuild(pi);
            // Reports "0.0" when the package has no versionName; build comes from getAppBuild.
            app.put("version", pi.versionName == null ? "0.0" : pi.versionName);
            app.put("build", build);
            app.put("channel", options.getChannel());
            body.put("app", app);
            JSONObject device = new JSONObject();
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            device.put("os", "Android");
            device.put("version", Build.VERSION.RELEASE);
            device.put("language", getLanguage2());
            device.put("resolution", getResolution(options.getApplication().getApplicationContext()));
            body.put("device", device);
            JSONObject network = new JSONObject();
            network.put("carrier", getCarrierName(options.getApplication().getApplicationContext()));
            network.put("access", getNetworkAccess(options.getApplication().getApplicationContext()));
            body.put("network", network);

            UserInfoProvider userInfoProvider = UserInfoProvider.INSTANCE;
            String userId = userInfoProvider.getUserId();
            String userNick = userInfoProvider.getUserNick();
            // The user object is added only when an id or a nick is set; the missing one is sent
            // as an empty string.
            if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(userNick)) {
                JSONObject user = new JSONObject();
                user.put("id", TextUtils.isEmpty(userId) ? "" : userId);
                user.put("nick", TextUtils.isEmpty(userNick) ? "" : userNick);
                body.put("user", user);
            }

            long now = System.currentTimeMillis();
            body.put("eventTime", now);
            body.put("clientTime", now);
            body.put("sampleRate", 1);
            JSONObject payload = new JSONObject();
            JSONArray pids = new JSONArray();
            for (String pid : productIds) {
                pids.put(pid);
            }
            payload.put("components", pids);

            JSONArray timestamps = new JSONArray();
            for (Long ts : tsList) {
                timestamps.put(ts);
            }
            payload.put("timestamps", timestamps);
            // configs maps each event-rule key to its enable flag, skipping keys whose rule is
            // null; it is omitted entirely without a controller.
            if (settingsController != null) {
                JSONObject configs = new JSONObject();
                for (String key : settingsController.getEventRules().keySet()) {
                    EventRule configItem = settingsController.getEventRules().get(key);
                    if (configItem != null) {
                        configs.put(key, configItem.isEnable());
                    }
                }
                payload.put("configs", configs);
            }
            body.put("payload", payload);
            // finish() writes the gzip trailer before the buffer is read, so the returned bytes
            // form a complete gzip stream.
            try (ByteArrayOutputStream os = new ByteArrayOutputStream();
                 GZIPOutputStream gos = new GZIPOutputStream(os)) {
                gos.write(body.toString().getBytes());
                gos.finish();
                return os.toByteArray();
            } catch (IOException e) {
                return null;
            }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns true only for HTTP 200; any other status, including other 2xx codes, or any
     * exception counts as failure and keeps the timestamps for a retry. No request is sent when
     * the payload is null or empty.
     */
    private boolean sendEvents(List<Long> tsList) {
        byte[] body = buildCompressedPayload(tsList);
        if (body == null || body.length == 0) {
            return false;
        }
        String baseUrl = "https://apm-gateway.aliyuncs.com";
        // options.isOnline() false switches to the pre-release gateway; a null options keeps the
        // production host.
        if (options != null && !options.isOnline()) {
            baseUrl = "https://pre-apm-gateway.aliyuncs.com";
        }
        String uploadUrl = baseUrl + "/log/upload";

        BufferedReader reader = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(uploadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("x-apm-app-key", options.getAppKey());
            conn.setRequestProperty("x-apm-signature-algorithm", "EMAS-HMAC-V1");
            // The signature covers the exact compressed bytes written below, so the body must not
            // be changed after signing.
            conn.setRequestProperty("x-apm-signature", signRequest(options.getAppKey(), options.getAppSecret(), body));
            conn.setRequestProperty("x-apm-compression", "gzip");
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.flush();
            int resCode = conn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == resCode) {
                return true;
            } else {
                is = conn.getErrorStream();
                StringBuilder response = new StringBuilder();
                String line;
                if (is != null) {
                    reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }
                String msg = response.toString();
                Log.e("Apm", "request code: " + resCode + ", msg: " + msg);
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Combines the stored backlog with the new timestamp. A null or non-positive ts adds nothing.
     */
    private List withTimestamp(Long ts) {
        List timestamps = loadTimestamps();
        if (ts != null && ts > 0) {
            timestamps.add(ts);
        }
        return timestamps;
    }

    /**
     * Appends one timestamp to the stored backlog and rewrites the file. Once 600 entries are
     * stored, each new one evicts the oldest, so the file never grows past 600.
     */
    private void recordTimestamp(long currentTime) {
        List timestamps = loadTimestamps();
        if (timestamps.size() >= 600) {
            // 队列已满，移除最旧的时间戳
            timestamps.remove(0);
        }
        timestamps.add(currentTime);
        saveTimestamps(timestamps);
    }

    @Override
    public void onForeground(Activity activity) {
        if (!started.get()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // Example: backgrounded at elapsedRealtime 100000. Returning at 125000 gives 25000 <
        // 30000, so nothing is sent. Returning at 140000 gives 40000, so the current wall-clock
        // time is queued and sent.
        if (lastBackgroundTime == 0 || now - lastBackgroundTime < 30 * 1000) {
            return;
        }
        fetchSettingsThenUpload(new Date().getTime());
    }

    /**
     * Stores the background moment for the 30-second check, then tries to flush the backlog
     * without adding a timestamp.
     */
    @Override
    public void onBackground(Activity activity) {
        if (!started.get()) {
            return;
        }
        lastBackgroundTime = SystemClock.elapsedRealtime();
        fetchSettingsThenUpload(null);
    }

    /**
     * Must be set before init for the launch upload to happen; every later upload attempt also
     * needs it to be non-null.
     */
    public void setSettingsController(SettingsController settingsController) {
        this.settingsController = settingsController;
    }

    /**
     * Passed with each settings callback; the upload itself still runs on its own thread.
     */
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * Concatenates the app key with the MD5 string of the compressed body, then computes an HMAC
     * of that text with the app secret.
     */
    private String signRequest(String string, String secret, byte[] payloadZip) throws NoSuchAlgorithmException {
        String md5Base64 = HmacUtils.getMD5String(payloadZip);
        String toSign = string + md5Base64;
        return HmacUtils.getHmac(toSign, secret);
    }

    /**
     * Returns null when the telephony service call throws.
     */
    private String getCarrierName(Context context) {
        String carrierName = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierName = telephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
        }
        return carrierName;
    }

    /**
     * Returns "Wi-Fi" for connected Wi-Fi. For connected mobile it returns the network subtype
     * number as text, for example "13". It returns null without the network-state permission,
     * without a connected network, or for any other network type.
     */
    private String getNetworkAccess(Context context) {
        if (context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return null;
        }
        NetworkInfo network = connManager.getActiveNetworkInfo();
        if (network == null) {
            return null;
        }
        if (network.isConnected()) {
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                return "Wi-Fi";
            }

            if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                return network.getSubtype() + "";
            }
        }

        return null;
    }

    /**
     * Returns the default locale's language code, or an empty string if reading it throws.
     */
    private String getLanguage2() {
        try {
            return Locale.getDefault().getLanguage();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reports the screen as larger*smaller regardless of orientation, or an empty string if the
     * metrics can't be read.
     */
    private String getResolution(Context context) {
        String resolution = "";
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Swaps width and height in place with three XORs so that width holds the smaller
            // side. Example: 2400x1080 becomes width 1080, height 2400, giving "2400*1080", the
            // same as portrait 1080x2400.
            if (width > height) {
                width = width ^ height;
                height = width ^ height;
                width = width ^ height;
            }
            resolution = height + "*" + width;
        } catch (Exception e) {
        }
        return resolution;
    }

    /**
     * getLongVersionCode exists from API 28 (P); older devices use the int versionCode.
     */
    private static String getAppBuild(PackageInfo packageInfo) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return Long.toString(packageInfo.getLongVersionCode());
        }
        return Integer.toString(packageInfo.versionCode);
    }

    /**
     * Example: "AB-12-cd" becomes "ab12cd"; Locale.US keeps the lowercasing independent of the
     * device language.
     */
    private String stripNonAlphanumeric(String input) {
        return NON_ALNUM_PATTERN.matcher(input).replaceAll("").toLowerCase(Locale.US);
    }

    /**
     * Holder idiom: instance is created when getInstance first touches this class, and class
     * initialization makes that creation thread-safe.
     */
    private abstract static class InstanceHolder {
        private static ApmCore instance = new ApmCore();
    }

}
