/*
 * Fetches the status page from a stream's own server on a background thread and parses it into a
 * LookupResult. Every failure also sets errorText and errorCode: an HTTP error or an unparsable
 * page gives the shared empty result, and no answer at all gives null.
 */
package com.ixlerel.dev538025.app769247;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up a live stream's status on its server's SHOUTcast 7.html page. execute takes the
 * stream's URL.
 */
public class MetadataFetchTask extends BackgroundTask<String> {

    /** Hears how a track-info lookup ended. */
    public interface ResultListener {
        /** The lookup's result: empty when the server's answer was unusable, null when none came. */
        void onResult(LookupResult result);

        /** Why the lookup failed, with the server's answer (or the failure) as text. */
        void onError(String html, int errorCode);
    }

    /** The server answered with a page that is not a SHOUTcast status page. */
    public static final int ERROR_BAD_HTML = -1;
    /** No answer came: the server could not be reached or read. */
    public static final int ERROR_NO_ANSWER = -2;
    /** The server answered with an HTTP error. */
    public static final int ERROR_HTTP = -3;

    private static final int TIMEOUT_MS = 15000;
    /** A status page is one short line; a server that sends the stream instead is cut off here. */
    private static final int MAX_PAGE_BYTES = 16 * 1024;

    public MetadataFetchTask(ResultListener listener) {
        super(listener);
    }

    @Override
    protected LookupResult doInBackground(String... urls) {
        try {
            URL stream = new URL(urls[0]);
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) page.openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // SHOUTcast servers send 7.html only to browsers; other clients get the stream.
                connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                boolean failed = connection.getResponseCode() >= 400;
                String html = read(failed ? connection.getErrorStream() : connection.getInputStream());
                // Codes of 400 and up are read from the error stream, whose text becomes the
                // error, and never reach the parser; below 400 a page that does not parse takes
                // the same branch with ERROR_BAD_HTML.
                LookupResult result = failed ? null : LookupResult.fromStatusPage(html);
                if (result == null) {
                    errorText = html;
                    errorCode = failed ? ERROR_HTTP : ERROR_BAD_HTML;
                    return LookupResult.empty();
                }
                return result;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A malformed URL, a refused connection and a timeout all land here, as their
            // exceptions are IOExceptions.
            errorText = e.toString();
            errorCode = ERROR_NO_ANSWER;
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when the server sent no body, which reads as an empty
        // page.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            // The limit is checked before each read, so up to 4095 bytes past MAX_PAGE_BYTES can
            // still be kept.
            while (out.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // ISO-8859-1 maps every byte to one character, so any bytes decode without error.
        return out.toString("ISO-8859-1");
    }
}
