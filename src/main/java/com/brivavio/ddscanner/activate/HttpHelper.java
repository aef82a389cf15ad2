/*
 * Sends HTTP POST requests with HttpURLConnection and puts the parameters in the URL query string
 * instead of the body. doPost builds the query with getQueryString and hands it to post. post
 * opens a fresh connection for each attempt, tries up to RETRY_TIME times with a one-second pause
 * between tries, and returns the response decoded as UTF-8. For status 400 and above it reads the
 * error stream. setContentType and setCharsetToEncode set instance fields that are read on every
 * request, so they must be called before doPost.
 */
package com.brivavio.ddscanner.activate;

import com.brivavio.ddscanner.util.IOUtils;
import com.brivavio.ddscanner.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {

    private final String TAG = "Http";;
    private static final int RETRY_TIME = 3;
    /**
     * Used as both the connect and the read timeout of every attempt.
     */
    public final int TIMEOUT_MILLIS = 15000; // 网络链接超时时间 15秒
    private static final String OS = "Android";
    private static final String VERSION = "V1";
    
    private static final String charset = "utf-8"; // 默认UTF-8
    private String contentType; // 内容类型
    private String charsetToEncode;	// 需要进行编码的字符集
    
    public HttpHelper() {
    }
    
    /**
     * 
     * @param URL 请求地址
     * @param params 请求参数，Map
     * @return
     * @throws IOException
     * @throws Exception
     */
    public String doPost(String URL, Map<String, String> params) throws IOException,Exception {
    	 // 拼接请求参数
    	String queryParams = this.getQueryString(params);
    	// Only a non-blank query is appended. A null result from getQueryString, from an empty map
    	// or all-null values, leaves the URL unchanged; params {a=1} add "?a=1".
    	if (null != queryParams && queryParams.trim().length() > 0) {
    		URL += "?" + queryParams;
    	}
    	// post参数放在URL串上了，所以第二个参数必须是null，HTTP message body (post的参数可以放在这里哟)
        return post(URL, null, charset);
    }
    
    /**
     * 
     * @param URL 请求地址
     * @param data HTTP body
     * @param encoding 字符集编码
     * @return
     * @throws IOException
     * @throws Exception
     */
    private String post(String URL, byte[] data, String encoding) throws IOException,Exception {
        LogUtils.trace();
        // The URL is parsed once, before the retry loop, so a malformed address fails immediately
        // without any retry.
        URL url = new URL(URL);
        HttpURLConnection connection = null;
        InputStream input = null;
        String respStr = null;
        // Three attempts in total. An IOException or any other Exception on the first two sleeps
        // one second and tries again; on the last attempt it is rethrown to the caller.
        for (int i = 0; i < RETRY_TIME; i++) {
            try {
                connection = (HttpURLConnection) url.openConnection();
                if (null != contentType) {
                	connection.setRequestProperty("Content-Type", contentType);
                }
                connection.setRequestProperty("os", OS);
                connection.setRequestProperty("version", VERSION);
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.connect();
                
                // doPost always passes null, so no body is written and only the headers and query
                // string carry data.
                if (null != data) {
                    OutputStream requestStream = connection.getOutputStream();
                    requestStream.write(data);
                    requestStream.flush();
                    requestStream.close();
                }
                
                int code = connection.getResponseCode();
                LogUtils.d("status:" + code);
                // An error status still returns a body, read from the error stream, so callers get
                // the server's error text instead of an exception.
                if (code >= 400) {
                    // Not OK
                    LogUtils.e("Request Error code from server: " + code);
                    input = connection.getErrorStream();
                } else {
                    input = connection.getInputStream();
                }
                respStr = IOUtils.toString(input, encoding);
                input.close();
                return respStr;
            } catch (IOException e) {
                if (i >= RETRY_TIME - 1) {
                    throw e;
                }
                
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                }
                
            } catch (Exception e) {
                if (i >= RETRY_TIME - 1) {
                    throw e;
                }
                
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                }
            } finally {
                // Runs after every attempt, including the successful return, so each retry opens a
                // new connection.
                if (null != connection)
                    connection.disconnect();
            }
        }
        return respStr;
    }

    /**
     * Joins entries as key=value with '&' in the map's iteration order. It skips null values and
     * URL-encodes values only when charsetToEncode is set; keys are never encoded. With
     * charsetToEncode "utf-8", {a="1", b=null, c="x y"} yields "a=1&c=x+y". It returns null for a
     * null or empty map, and also when every value is null.
     */
    private String getQueryString(Map<String, String> params) throws IOException {
    	if (null == params || params.size() == 0) {
		    return null;
		}
		String query = null;
		for (String key : params.keySet()) {
		    Object value = params.get(key);
		    if (null == value) {
		        continue;
		    }
		    String v = value.toString();
		    if (null != charsetToEncode) {
		        v = URLEncoder.encode(v, charsetToEncode);
		    }
		    
		    String item = (null == query ? "" : query + "&") + key + "=" + v;
		    query = item;            
		}
		return query;
	}
    
    /**
     * 设置内容类型
     * 
     * @param contentType
     */
    public void setContentType(String contentType) {
    	this.contentType = contentType;
    }
    
    /**
     * 设置字符集编码
     * 
     * @param charsetToEncode
     */
    public void setCharsetToEncode(String charsetToEncode) {
    	this.charsetToEncode = charsetToEncode;
    }
}
