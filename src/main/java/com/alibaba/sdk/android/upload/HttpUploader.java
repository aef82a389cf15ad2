/*
 * Sends a byte payload to a server as an HTTP POST and reports the outcome in an UploadResult.
 * upload builds the URL from the config's scheme flag and a host string, then hands off to post.
 * post sets headers, signs the encoded payload, writes the body, reads the whole response and
 * passes it to ButtonInputWrapper to get a code and a message. Errors are logged and end the call
 * early with whatever the result holds at that point. The static lastCode is shared by all calls.
 */
package com.alibaba.sdk.android.upload;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.core.UploadConfig;
import com.alibaba.sdk.android.core.sign.RequestSigner;
import com.alibaba.sdk.android.core.util.CustomKind;
import com.alibaba.sdk.android.core.util.MonitorFiles;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLHandshakeException;

/**
 * 文件上传方式
 */
public class HttpUploader {
    /**
     * Holds the code from the most recent call that received a non-empty response; calls that fail
     * or get an empty body leave it unchanged.
     */
    public static int lastCode;

    static {
        // Runs once when the class loads and sets a process-wide system property, so it affects
        // more than this class's connections.
        System.setProperty("http.keepAlive", "true");
    }

    /**
     * 发送一个数据包
     *
     * @param c     参数配置
     * @param key   加密的秘钥
     * @param host  请求的接口
     * @param bytes 数据包
     * @return 上传结果
     */
    public static UploadResult post(UploadConfig c, String key, String host, byte[] bytes) {
        // Starts with code -1 and elapsed 0, so every early return gives a result whose isSuccess
        // is false.
        final UploadResult result = new UploadResult();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(host);
            conn = (HttpURLConnection) url.openConnection();
            if (conn == null) return result;
            //设置连接属性
            conn.setDoOutput(true);
            conn.setDoInput(true);
            //POST请求
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "UTF-8");
            // set key in request header
            if (!TextUtils.isEmpty(key))
                conn.setRequestProperty("x-k", key);

            // sign with the secret when one is configured, otherwise sign without it
            try {
                // x-t records which signing path ran: 2 with a non-empty secret, 3 without one. If
                // signing throws, the error is logged and the request is still sent.
                if (c.secret != null && c.secret.length() > 0) {
                    conn.setRequestProperty("x-s", new RequestSigner(key, c.secret, true).sign(MonitorFiles.encode(bytes)));
                    conn.setRequestProperty("x-t", "2");
                } else {
                    conn.setRequestProperty("x-s", new RequestSigner(key, "", false).sign(MonitorFiles.encode(bytes)));
                    conn.setRequestProperty("x-t", "3");
                }
            } catch (Throwable e) {
                CustomKind.log(e.toString());
            }

            // The timer covers only connect and write. elapsedMillis is stored before the response
            // is read, so reading time is not included.
            long s = System.currentTimeMillis();
            //连接服务器
            DataOutputStream os = null;
            try {
                conn.connect();
                //发送数据
                if (bytes != null && bytes.length > 0) {
                    // The body is written only when the payload is non-empty; a null or empty
                    // payload still connects.
                    os = new DataOutputStream(conn.getOutputStream());
                    os.write(bytes);
                    os.flush();
                }
            } catch (SSLHandshakeException e) {
                CustomKind.log(Log.getStackTraceString(e));
                result.elapsedMillis = System.currentTimeMillis() - s;
                return result;
            } catch (Exception e) {
                CustomKind.log(Log.getStackTraceString(e));
                result.elapsedMillis = System.currentTimeMillis() - s;
                return result;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        CustomKind.log(e.toString());
                    }
                }
            }
            //从服务器读取信息
            result.elapsedMillis = System.currentTimeMillis() - s;
            //read messages from server
            ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(conn.getInputStream());
                int ch;
                byte[] buffer = new byte[1024 * 2];
                // Reads in chunks of 2048 bytes until the end of the stream. An IOException here
                // is logged, and the bytes buffered so far are kept.
                while ((ch = dis.read(buffer, 0, buffer.length)) != -1) {
                    responseBuffer.write(buffer, 0, ch);
                }
            } catch (IOException e) {
                CustomKind.log(e.toString());
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (Exception ioException) {
                        CustomKind.log(ioException.toString());
                    }
                }
            }
            // Only a non-empty body updates code, lastCode and response; an empty body leaves code
            // at -1.
            if (responseBuffer.size() > 0) {
                result.code = ButtonInputWrapper.parseCode(responseBuffer.toByteArray());
                lastCode = result.code;
                // The message is read from a static field right after parseCode, so these two
                // steps must stay in this order.
                result.response = ButtonInputWrapper.message;
            }
        } catch (IOException ignore) {
        }
        // The outer catch returns the default result when URL parsing or opening the connection
        // fails.
        return result;
    }

    /**
     * 发送一个数据包
     *
     * @param c     参数配置
     * @param key   上传服务器的主机地址
     * @param bytes 数据包
     * @return 上传结果
     */
    public static UploadResult upload(final UploadConfig c, final String key, byte[] bytes) {
        return HttpUploader.post(c, c.key,
                (c.useHttps ? "https://" + key : "http://" + key) + "/upload"
                , bytes);
    }
}
