/*
 * Reports whether a network is connected and performs GET requests. The url is passed through
 * Constants.resolve, params are appended as an encoded query and headers are set. The body of a
 * 2xx answer is read as UTF-8; any other code throws IOException.
 */
package com.draralia.privacy.policy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draralia.privacy.policy.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络：连接状态和GET请求
 */
public class UtilNetworking {

    /**
     * Holds the status code and UTF-8 body of a successful answer.
     */
    public static class Response {
        public int code;
        public String retResp;
    }

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * GET url with the params added to its query, URL-encoded; throws on an answer other than 2xx.
     */
    public static Response doGET(String url, Map<String, String> headers, Map<String, Object> params)
            throws UnsupportedEncodingException, IOException {
        // The url is resolved before params are appended, so they land on the server actually
        // used.
        StringBuilder address = new StringBuilder(Constants.resolve(url));
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // The first param gets "?" unless the address already has one. For example,
                // ".../a?x=1" with {k:"v w"} becomes ".../a?x=1&k=v+w", since URLEncoder turns a
                // space into "+". A null value is sent as the text "null".
                address.append(address.indexOf("?") < 0 ? '?' : '&')
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address.toString()).openConnection();
        try {
            // Both the connect and the read wait are limited to 10 s; exceeding either throws.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            // The test uses integer division: 204/100 = 2 passes, while 301/100 = 3 throws before
            // any body is read.
            if (response.code / 100 != 2) {
                throw new IOException("GET " + address + " answered " + response.code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the body in 4 KB chunks until read signals the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                response.retResp = out.toString("UTF-8");
            }
            return response;
        } finally {
            // Running in finally, the connection is released both after success and when
            // getResponseCode or the read throws.
            connection.disconnect();
        }
    }
}
