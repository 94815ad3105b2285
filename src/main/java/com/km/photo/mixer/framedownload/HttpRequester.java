/*
 * Sends one HTTPS request and returns the whole response body as a string, or null when any
 * IOException occurs. request is a shortcut for requestWithHeaders with no extra headers, and both
 * store the body in a static field before returning it.
 */
package com.km.photo.mixer.framedownload;

import app.network.https.hostname.verification.CustomHostnameVerifier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

public class HttpRequester {
    /**
     * Shared by all instances. It is cleared at the start of each request, so a failed request
     * returns null.
     */
    static String lastResponse;

    public String request(String url, int method) {
        return requestWithHeaders(url, method, null);
    }

    // method 1 is GET, 2 is POST; any other value keeps the connection default
    public String requestWithHeaders(String url, int method, List<NameValuePair> list) {
        lastResponse = null;
        try {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            String requestMethod;
            // With no setRequestMethod call, HttpsURLConnection sends GET.
            if (method != 1) {
                if (method == 2) {
                    requestMethod = "POST";
                    httpsURLConnection.setRequestMethod(requestMethod);
                }
            } else {
                requestMethod = "GET";
                httpsURLConnection.setRequestMethod(requestMethod);
            }
            httpsURLConnection.setReadTimeout(95000);
            httpsURLConnection.setConnectTimeout(95000);
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            httpsURLConnection.setRequestProperty("X-Environment", "android");
            httpsURLConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            if (list != null) {
                for (NameValuePair nameValuePair : list) {
                    // addRequestProperty adds a value rather than replacing one, so a pair named
                    // Accept or User-Agent is sent alongside the fixed value set above.
                    httpsURLConnection.addRequestProperty(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            httpsURLConnection.setHostnameVerifier(new CustomHostnameVerifier());
            httpsURLConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
            httpsURLConnection.connect();
            StringBuilder sb = new StringBuilder();
            // getInputStream throws IOException for error statuses such as 404 or 500, which lands
            // in the catch below and leaves the result null. The reader decodes with the platform
            // default charset.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Lines are joined with no separator, so a body made of the lines "a" and "b"
                // comes back as "ab".
                sb.append(readLine);
            }
            System.out.println("Builder string => " + sb.toString());
            lastResponse = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lastResponse;
    }
}
