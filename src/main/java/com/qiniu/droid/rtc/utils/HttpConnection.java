/*
 * Sends a single HTTP request with an optional UTF-8 text body and returns the response body as a
 * string. send() opens the connection and applies three-second connect and read timeouts. It
 * writes the body only for POST, optionally gzip-compressed, and then reads either the success
 * stream or the error stream. On failure it returns null and records an error code and message;
 * callers read the message through getErrorMessage() after the call. Content type and encoding
 * take effect only if set before send().
 */
package com.qiniu.droid.rtc.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

public class HttpConnection {

    private final String requestMethod;

    private final String url;

    private final String body;

    private String contentType;

    private String contentEncoding;

    /**
     * Set by send(): 0 on success, and a separate value for each of a non-200 reply, a socket
     * timeout and any other I/O failure.
     */
    private int errorCode;

    private String errorMessage;

    public HttpConnection(String method, String url, String body) {
        this.requestMethod = method;
        this.url = url;
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String send(boolean gzip) {
        String response = null;
        HttpURLConnection connection = null;
        try {
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();

            // An absent body becomes an empty array, so the length checks below need no null test.
            byte[] content = new byte[0];
            if (body != null) {
                content = body.getBytes("UTF-8");
            }
            connection.setRequestMethod(requestMethod);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(3000); // 3 seconds
            connection.setReadTimeout(3000); // 3 seconds

            boolean hasOutput = false;
            if (requestMethod.equals("POST")) {
                hasOutput = true;
                connection.setDoOutput(true);
                // Without gzip the exact byte count is known up front, so fixed-length streaming
                // declares it as the content length. The compressed size is not known at this
                // point, so the gzip path leaves the connection to buffer the body.
                if (!gzip) {
                    connection.setFixedLengthStreamingMode(content.length);
                }
            }

            if (contentType == null) {
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            } else {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (contentEncoding != null) {
                connection.setRequestProperty("Content-Encoding", contentEncoding);
            }

            // An empty POST body writes nothing. A gzip body is compressed fully in memory, then
            // written in one piece.
            if (hasOutput && content.length > 0) {
                OutputStream out = connection.getOutputStream();
                if (gzip) {
                    ByteArrayOutputStream zipByteArrayOutputStream = new ByteArrayOutputStream();
                    GZIPOutputStream zipStream = new GZIPOutputStream(zipByteArrayOutputStream);
                    zipStream.write(content);
                    zipStream.close();
                    out.write(zipByteArrayOutputStream.toByteArray());
                } else {
                    out.write(content);
                }
                out.flush();
                out.close();
            }

            int responseCode = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, is treated as an error and
            // leaves the return value null.
            if (responseCode != HttpURLConnection.HTTP_OK) { // Not OK.
                String error;
                InputStream is = connection.getErrorStream();

                if (is != null) {
                    error = readStream(is);
                    is.close();
                } else {
                    error = "NO ERROR RESPONSE FOR " + url;
                }
                errorCode = 20107;
                errorMessage = error;
                Logger.d("HttpConnection", "sendHttpMessage: response code = " + responseCode + ", response = " + error);
            } else {
                errorCode = 0;
                InputStream is = connection.getInputStream();
                String result = readStream(is);
                is.close();
                response = result;
            }
        } catch (SocketTimeoutException e) {
            errorCode = 20105;
            errorMessage = e.getMessage() + " to " + url;
            Logger.d("HttpConnection", "SocketTimeoutException: " + e.getMessage() + " to " + url);
        } catch (IOException e) {
            errorCode = 20106;
            errorMessage = e.getMessage();
            Logger.d("HttpConnection", "IOException: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private String readStream(InputStream is) {
        // The \A delimiter matches only at the start of input, so the next token is the whole
        // stream. An empty stream yields an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }
}
