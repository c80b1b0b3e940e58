/*
 * Holds the listener counts, bitrate and song title of a lookup, parsed from the text inside a
 * status page's body. Parsing is all or nothing: a missing field or a non-numeric count gives
 * null, never a half-filled result.
 */
package com.ixlerel.dev538025.app769247;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a track-info lookup found: a live stream's SHOUTcast status, or a file's own tags.
 */
public class LookupResult {

    private static final LookupResult EMPTY = new LookupResult();
    /**
     * Lazy and DOTALL, so the group is the first body's whole content even when it spans lines.
     */
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public int currentListeners;
    /** 0 when the stream is offline. */
    public int online;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    /** In kbit/s. */
    public int bitrate;
    String songTitle = "";

    /** The shared "nothing found" result; callers compare it by identity. */
    public static LookupResult empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Reads a SHOUTcast 7.html page, whose body is "currentListeners,streamStatus,peakListeners,
     * maxListeners,uniqueListeners,bitrate,songTitle". Null when the page is not one.
     */
    static LookupResult fromStatusPage(String html) {
        Matcher matcher = BODY.matcher(html);
        if (!matcher.find()) {
            return null;
        }
        // The song title is last and may itself hold commas.
        String[] fields = matcher.group(1).trim().split(",", 7);
        // Fewer than seven pieces means a field is missing, e.g. "5,1,9" splits into three, so the
        // page is not taken as a status page.
        if (fields.length < 7) {
            return null;
        }
        LookupResult result = new LookupResult();
        try {
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.online = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        // The title is decoded from HTML and trimmed, e.g. a body of "12,1,30,100,9,128,Tom &amp;
        // Jerry, Live" gives the title "Tom & Jerry, Live".
        result.songTitle = Html.fromHtml(fields[6]).toString().trim();
        return result;
    }
}
