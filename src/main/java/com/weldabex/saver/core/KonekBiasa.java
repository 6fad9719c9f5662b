/*
 * Build a request, add any headers through header, then call execute once. A new thread opens the
 * connection, sends the headers and any body, and reads the whole answer as UTF-8. The result then
 * goes back to the main looper through a Handler. The header map is read on that worker thread, so
 * headers must be added before execute.
 */
package com.weldabex.saver.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request on a background thread: a GET, or a POST when postData is given. onStart and
 * onFinish run on the main thread; a request that fails before any answer finishes with code 0
 * and null data.
 */
public class KonekBiasa {
    public interface Response {
        void onStart();

        void onFinish(int httpCode, String data);
    }

    private final String url;
    private final String postData;
    private final Response response;
    /**
     * Insertion order sets the order in which headers are sent. Putting a name that is already
     * present replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public KonekBiasa(Context context, String url, String postData, Response response) {
        this.url = url;
        this.postData = postData;
        this.response = response;
    }

    /**
     * Returns this so calls can be chained, and it is visible only inside the package, as
     * KonekSmule uses it.
     */
    KonekBiasa header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public void execute() {
        // onStart runs on the thread that called execute, before the worker thread starts.
        response.onStart();
        // The Handler is bound to the main looper, so onFinish runs on the main thread whichever
        // thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int httpCode = 0;
                String data = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Thirty seconds each for connecting and for every read; a timeout ends up as
                    // an IOException.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // With no postData the method stays at the default, GET, and no body is
                    // written.
                    if (postData != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(postData.getBytes("UTF-8"));
                        os.close();
                    }
                    httpCode = conn.getResponseCode();
                    // Codes of 400 and up are read from the error stream so their body still
                    // arrives. When that stream is null, data stays null but the real code is
                    // passed on.
                    InputStream in = httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int length;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((length = in.read(buffer)) > 0) {
                            body.write(buffer, 0, length);
                        }
                        in.close();
                        data = body.toString("UTF-8");
                    }
                } catch (IOException e) {
                    // Any IOException is only logged. If it happens after getResponseCode, that
                    // code is kept and data is null; before it, the code stays 0.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Final copies are needed for the inner Runnable to capture them.
                final int finalCode = httpCode;
                final String finalData = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onFinish(finalCode, finalData);
                    }
                });
            }
        }).start();
    }
}
