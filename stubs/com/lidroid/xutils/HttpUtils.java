/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils), which is not served by any package
 * registry. Only what the app calls: configTimeout, configSoTimeout and send. send makes a real
 * HTTP request over HttpURLConnection on a background thread and calls the callback back on the
 * main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs each send on one of three daemon threads through HttpURLConnection and posts onStart, then
 * onSuccess or onFailure, to the main looper. Unlike xUtils, whose send returns an HttpHandler
 * that can cancel the request, this send returns nothing.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private int connectTimeout = DEFAULT_TIMEOUT;
    private int readTimeout = DEFAULT_TIMEOUT;

    public HttpUtils configTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        this.readTimeout = timeout;
        return this;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (callBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(connectTimeout);
                    conn.setReadTimeout(readTimeout);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        for (String[] header : params.getHeaders()) {
                            // An empty value is sent as "Name: ", like the real library does.
                            conn.addRequestProperty(header[0], header[1] == null ? "" : header[1]);
                        }
                        if (method == HttpRequest.HttpMethod.POST) {
                            writeBody(conn, params);
                        }
                    }
                    final int status = conn.getResponseCode();
                    if (status < 300) {
                        final String body = readText(conn.getInputStream());
                        if (callBack != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                @SuppressWarnings("unchecked")
                                public void run() {
                                    callBack.onSuccess(new ResponseInfo<T>((T) body));
                                }
                            });
                        }
                    } else {
                        postFailure(mainHandler, callBack, new HttpException(status, conn.getResponseMessage()));
                    }
                } catch (Exception e) {
                    HttpException error = new HttpException(0, e.getMessage());
                    error.initCause(e);
                    postFailure(mainHandler, callBack, error);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void postFailure(Handler mainHandler, final RequestCallBack<?> callBack, final HttpException error) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /**
     * The body entity when one is set, otherwise a multipart/form-data body of the body
     * parameters and files, if any.
     */
    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        HttpEntity entity = params.getEntity();
        if (entity != null) {
            if (!params.hasHeader("Content-Type") && entity.getContentType() != null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            entity.writeTo(out);
            out.close();
            return;
        }
        if (params.getBodyParams().isEmpty() && params.getFileParams().isEmpty()) {
            return;
        }
        String charset = params.getCharset();
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        for (String[] field : params.getBodyParams()) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + field[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=" + charset + "\r\n\r\n"
                    + field[1] + "\r\n").getBytes(charset));
        }
        for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + file.getKey()
                    + "\"; filename=\"" + file.getValue().getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(charset));
            InputStream in = new FileInputStream(file.getValue());
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
        out.close();
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
