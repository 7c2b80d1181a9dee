/*
 * Sends one HTTP request per connection through HttpURLConnection. open percent-encodes the URL
 * and sets the method and timeouts, and the public methods may write a JSON body. read checks the
 * status, turns the body into a UTF-8 string and disconnects. A status of 400 or above becomes an
 * IOException naming the code and the URL, and the body is not returned.
 */
package io.valrirex.scan.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP请求工具
 */
public class HttpClient {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * 发送请求，返回响应内容
     */
    public static String request(String url, String method) throws IOException {
        HttpURLConnection connection = open(url, method);
        return read(connection);
    }

    /**
     * 以JSON提交，返回JSON结果
     */
    public static JSONObject postJson(String json, String url) throws IOException {
        // Passes no extra headers and no charset, so the body goes out as UTF-8 and the reply text
        // goes through fastjson's parseObject.
        return JSONObject.parseObject(postJson(json, url, null, null));
    }

    /**
     * 以JSON提交，headers为附加请求头，charset为空时使用UTF-8
     */
    public static String postJson(String json, String url, Map<String, String> headers, String charset) throws IOException {
        HttpURLConnection connection = open(url, "POST");
        connection.setDoOutput(true);
        // This is set before the caller's headers, so a Content-Type entry in headers replaces it.
        connection.setRequestProperty("Content-Type", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // The output stream is closed before read, so the body is complete when getResponseCode
        // runs the exchange.
        try (OutputStream os = connection.getOutputStream()) {
            // charset applies only to the request bytes; the reply is always decoded as UTF-8.
            os.write(json.getBytes(charset == null ? "UTF-8" : charset));
        }
        return read(connection);
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // The status is checked before getInputStream, so a status of 400 or above ends the call
        // with this message and the error body is not read.
        if (code >= 400) {
            throw new IOException("HTTP " + code + ": " + connection.getURL());
        }
        try (InputStream is = connection.getInputStream()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The bytes are collected first and decoded once, so a multi-byte UTF-8 character
            // split across two reads stays whole.
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after a body read that succeeds and after one that throws.
            connection.disconnect();
        }
    }

    /**
     * 对URL中不合法的字符（如节点路径两侧的双引号）做百分号编码，已编码的部分保持不变
     */
    private static String encodeUrl(String url) {
        StringBuilder builder = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // Printable ASCII outside the listed characters passes through. A space, a control
            // byte, a listed character and every byte of a non-ASCII character become %XX. '%' is
            // kept, so existing escapes survive: a"b%20c becomes a%22b%20c.
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                builder.append((char) c);
            } else {
                builder.append('%').append(String.format("%02X", c));
            }
        }
        return builder.toString();
    }
}
