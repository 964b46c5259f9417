/*
 * Keeps the one static DbxClientV2 that the Dropbox tasks use. initClient reads a server
 * preference: when none is set the SDK's default hosts apply; otherwise all hosts are the
 * configured one, and a requestor rewrites each request URL to the configured scheme and port.
 * getClient returns null until initClient or setClient has run.
 */
package com.studio.callrecorder.dropbox;

import android.content.Context;
import android.net.Uri;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.utils.PreferenceUtils;

import java.io.IOException;

/**
 * Holds the process-wide Dropbox client. initClient builds a new client for the given token, so
 * getClient returns whichever client was built or set last.
 */
public class DropboxClientHolder {
    /**
     * Shared by the whole process and replaced on each initClient or setClient call.
     */
    private static DbxClientV2 client;

    /**
     * The preference "dropbox_host" (a server URL such as "http://127.0.0.1:8080") points the client
     * at another Dropbox server; empty keeps Dropbox's own hosts.
     */
    public static void initClient(Context context, String accessToken) {
        // The client identifier sent with requests is this app's package name.
        DbxRequestConfig.Builder builder = DbxRequestConfig.newBuilder(context.getPackageName());
        String server = PreferenceUtils.getString(context, "dropbox_host", "");
        if (server.isEmpty()) {
            client = new DbxClientV2(builder.build(), accessToken);
            return;
        }
        String host = Uri.parse(server).getHost();
        builder.withHttpRequestor(new ServerRequestor("https://" + host, server));
        // The same host fills all four DbxHost slots, so every kind of SDK call goes to that one
        // server.
        client = new DbxClientV2(builder.build(), accessToken, new DbxHost(host, host, host, host));
    }

    public static DbxClientV2 getClient() {
        return client;
    }

    /**
     * Null clears the client.
     */
    public static void setClient(DbxClientV2 dbxClient) {
        client = dbxClient;
    }

    /**
     * The SDK always builds "https://host/..." without a port, so each request is sent to the
     * server URL's own scheme and port instead.
     */
    private static class ServerRequestor extends HttpRequestor {
        private final String from;
        private final String to;

        ServerRequestor(String from, String to) {
            this.from = from;
            this.to = to;
        }

        private String map(String url) {
            return url.startsWith(from) ? to + url.substring(from.length()) : url;
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            // All three methods delegate to the SDK's standard requestor after mapping, so only
            // the target URL differs from the default behaviour.
            return StandardHttpRequestor.INSTANCE.doGet(map(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPost(map(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return StandardHttpRequestor.INSTANCE.startPut(map(url), headers);
        }
    }
}
