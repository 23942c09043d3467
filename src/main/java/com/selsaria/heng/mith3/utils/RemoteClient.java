/*
 * The worker opens the connection, writes the form body, reads either the normal or the error
 * stream and tries to parse a JSON object; a Handler on the main looper then delivers the outcome.
 * Success is reported only when that parse produced an object, and failure with some text
 * otherwise. target rewrites each URL before it is opened, so every request follows the same
 * redirect rule.
 */
package com.selsaria.heng.mith3.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POST to the web API, JSON object reply. Requests run one at a time, in the order posted, on a
 * background thread, so replies come back in that order (MemberInfoAct expects the profile before
 * the city list); the callback always runs on the main thread. With the system property "mith.server" set (e.g.
 * http://127.0.0.1:8080), every request goes to that origin with the URL's own path and query.
 */
public class RemoteClient {

    /**
     * Exactly one of the two methods runs for each post.
     */
    public interface RemoteCallback {
        void success(JSONObject data);

        void failure(String errorBody);
    }

    /**
     * A single worker means one slow request holds back all later ones. The thread is a daemon, so
     * it does not by itself keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RemoteClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void post(Context ctx, final String url, Map<String, String> params, final RemoteCallback cb) {
        // The body is built now, so later changes to the caller's map do not reach the request.
        final String body = formBody(params);
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                String error;
                try {
                    // target runs on the worker, so a bad server property ends in a failure
                    // callback rather than an exception from post.
                    HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
                    try {
                        // Connecting may take up to 15 s and each read wait up to 30 s before an
                        // exception sends the request to failure.
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(30000);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                        int code = conn.getResponseCode();
                        boolean ok = code >= 200 && code < 300;
                        // Any 2xx code reads the normal stream and every other code the error
                        // stream, which may be null and then reads as empty.
                        String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
                        if (ok) {
                            try {
                                // A 2xx body that is not a JSON object leaves data null, so the
                                // call ends in failure with that body as its text.
                                data = new JSONObject(text);
                            } catch (JSONException e) {
                                data = null;
                            }
                        }
                        // Worked out on success too, where it is ignored; an empty 2xx body leaves
                        // data null and gives failure with "HTTP 200".
                        error = text.length() > 0 ? text : "HTTP " + code;
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    // I/O errors (refused, timeout, unknown host) and bad URLs end up here.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final JSONObject result = data;
                final String errorBody = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null result alone decides which callback runs.
                        if (result != null) {
                            cb.success(result);
                        } else {
                            cb.failure(errorBody);
                        }
                    }
                });
            }
        });
    }

    private static String target(String url) throws IOException {
        String server = System.getProperty("mith.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        // Trailing slashes are dropped, so the joined URL has exactly one slash between origin and
        // path.
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // getFile keeps the path and query and drops the original host, port and fragment.
        String file = new URL(url).getFile();
        // An empty path becomes "/", so the request goes to the server root.
        return server + (file.startsWith("/") ? file : "/" + file);
    }

    private static String formBody(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are left out of the body rather than sent
                // empty.
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8, so a value "a b&c" is sent as a+b%26c;
                // pairs follow the map's iteration order.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this is not expected to run.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the server sent no body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // Decoded only after all bytes are read, so a character split across two buffer reads
        // stays whole.
        return bytes.toString("UTF-8");
    }
}
