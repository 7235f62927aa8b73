/*
 * Performs one blocking HttpURLConnection request and turns the JSON answer into a
 * BaseHttpResponse, or into a LoginResponse when login is true. Parameters are URL-encoded in the
 * map's iteration order, so the LinkedHashMap callers pass keeps its order on the wire.
 * Connection, I/O and JSON errors, including an answer without a code, are logged and return null,
 * so callers test only for null. The call blocks, so it belongs on a background thread, as in the
 * two AsyncTasks.
 */
package com.welrevex.equimera.service;

import android.util.Log;

import com.welrevex.equimera.service.model.BaseHttpResponse;
import com.welrevex.equimera.service.model.LoginResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One call to the server, shared by GetService and PutService: form-encoded parameters (in the
 * query for GET, in the body otherwise), a JSON object back.
 */
public class HttpRequest {

    private static final String TAG = "service";
    /**
     * Milliseconds. The limit applies separately to connecting and to reading, so a silent server
     * is given up after about 15 seconds in each phase.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Null when the server can't be reached or its answer is not ours.
     */
    public static BaseHttpResponse send(String method, String path, Map<String, String> params, boolean login) {
        HttpURLConnection conn = null;
        try {
            String form = encode(params);
            String base = ServerConfig.BASE_URL.endsWith("/") ? ServerConfig.BASE_URL : ServerConfig.BASE_URL + "/";
            boolean get = "GET".equals(method);
            // "?" is added only for GET with at least one parameter, so an empty map yields the
            // bare path.
            URL url = new URL(base + path + (get && form.length() > 0 ? "?" + form : ""));

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            if (!get) {
                byte[] body = form.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length counts UTF-8 bytes, not characters. Fixed-length mode sends it as
                // Content-Length and streams the body without buffering.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }

            // Errors also come as JSON, so the error stream is read as well.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            // getErrorStream can return null when the server sent no body, so that case returns
            // null without parsing.
            if (in == null) {
                return null;
            }
            JSONObject json = new JSONObject(read(in));
            // LoginResponse extends BaseHttpResponse, so callers cast only when they asked for
            // login.
            return login ? new LoginResponse(json) : new BaseHttpResponse(json);
        } catch (IOException | JSONException e) {
            Log.e(TAG, path + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs after a success, a caught error or a return, so the connection is always
                // released.
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is sent as an empty string. For example, email=null gives "email=".
            String value = e.getValue() != null ? e.getValue() : "";
            // URLEncoder applies form encoding, where a space becomes '+'. For example, "a b&c"
            // gives "a+b%26c".
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Chunks are collected as raw bytes and decoded once at the end, so a multibyte UTF-8
            // character split across two reads stays intact.
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Closes the stream whether reading succeeds or throws.
            in.close();
        }
    }
}
