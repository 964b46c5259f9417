package com.studio.callrecorder.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HttpFetcher class.
 */
public class HttpFetcher {
    /**
     * Returns null when any step throws. That includes a bad URL, a failed connection, an error
     * status, which makes getInputStream throw, or a body cut off while it is read.
     */
    public String httpGet(String urlString) {
        String responseString = null;
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            URL url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.connect();

            // read response stream
            is = con.getInputStream();
            responseString = readStream(is);

            Log.d("response", responseString);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The connection is disconnected whether or not a response stream was obtained.
            if (con != null) {
                try {
                    con.disconnect();
                    if (is != null) is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return responseString;
    }

    private String readStream(InputStream is) throws IOException {
        // available() only sizes the builder's starting capacity; it does not limit how much is
        // read.
        StringBuilder sb = new StringBuilder(is.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so a body of "a\nb" comes back as "ab".
                sb.append(line);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
