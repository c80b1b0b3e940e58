package com.ixlerel.dev538025.app769247;

import android.content.Context;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index, its shuffle and repeat modes, and where it
 * came from (id: the owner's class name; folder: the owner's asset folder).
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /** AUTOMATIC lists are rebuilt from their source when it changes; MANUAL ones are kept. */
    public enum UpdateMode { MANUAL, AUTOMATIC }

    /** Why the list moves to another track: the user asked, or the track came to its end. */
    public enum AdvanceReason { MANUAL, TRACK_ENDED }

    public String id;
    public String folder;
    public String storageName;
    public String title;
    public String description;
    public String artworkUrl;
    public String creator;
    public String link;
    public String category;
    public String info;
    public String createdAt;
    public String version;
    public int startPosition;
    public PlayerType playbackMode = PlayerType.STREAM;
    public UpdateMode updateMode = UpdateMode.MANUAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    /**
     * Fixed at construction: no method adds or removes tracks, and the list is a copy, so later
     * changes to the caller's list do not reach it.
     */
    private final List<AudioItem> items;
    /** The order of play: indexes into items, shuffled in SHUFFLE mode. */
    private final List<Integer> order = new ArrayList<Integer>();
    /**
     * An index into items, not a position in order; -1 means no current track, and setCurrentIndex
     * keeps it either valid or -1.
     */
    private int currentIndex = -1;

    public Playlist(String id, List<AudioItem> items) {
        this.id = id;
        // The part after the last dot, e.g. "a.b.MainScreen" gives "MainScreen"; an id without a
        // dot is used whole, since lastIndexOf returns -1 and the substring starts at 0.
        this.folder = id == null ? null : id.substring(id.lastIndexOf('.') + 1);
        this.items = new ArrayList<AudioItem>(items);
        // The order of play starts as 0..n-1, the sequential order; shuffle() rearranges it.
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
    }

    /**
     * Whether the list's track types name an entry that stands for more tracks (a podcast feed),
     * so the list must be expanded before it can be played.
     */
    public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        String[] types = context.getResources().getStringArray(trackTypesResId);
        String[] files = context.getResources().getStringArray(trackFilesResId);
        // Pairs types and files by position and stops at the shorter array; a podcast type with an
        // empty file name does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.fromName(types[i]) == AudioItem.TrackType.PODCAST
                    && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before a screen matches its list against the service's. A playlist keeps its index
     * and order current as they change, so there is nothing left to bring up to date.
     */
    public static void refreshState() {
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized AudioItem getItem(int index) {
        // Out-of-range indexes, including -1, give null rather than throwing, so getCurrentItem is
        // null while nothing is current.
        return isValidIndex(index) ? items.get(index) : null;
    }

    public synchronized String getUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.uri;
    }

    public synchronized boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public synchronized int getCurrentIndex() {
        return currentIndex;
    }

    public synchronized void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public synchronized AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public synchronized boolean isCurrentIndex(int index) {
        // -1 is never current, so asking about -1 while nothing is current still gives false.
        return index != -1 && index == currentIndex;
    }

    public synchronized int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Matching uses isSameTrack, not equals, and the first match wins when a track appears
            // twice.
            if (items.get(i).isSameTrack(item)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // An exact string match of uris; with duplicates the first wins.
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the next track in the order of play. A finished track is played again with
     * ONE_TRACK; past the last track the list starts over with ALL_TRACKS, and otherwise ends
     * (the index becomes -1). Returns whether there is a current track.
     */
    public synchronized boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // With ONE_TRACK only a track that ended repeats; a manual next still moves on, and a list
        // with no current track moves to its first.
        if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK
                && currentIndex != -1) {
            return true;
        }
        // Only sorts: leaving SHUFFLE puts the order back in sequence here, while a switch into
        // SHUFFLE takes effect only through shuffle().
        followShuffleMode();
        // With no current track indexOf gives -1, so play starts at position 0. Example: in order
        // [2,0,1], current track 1 sits at position 2, so the next position is 3, past the end.
        int position = order.indexOf(currentIndex) + 1;
        if (position >= order.size()) {
            // A manual next always wraps to the start; an ended last track wraps only with
            // ALL_TRACKS and otherwise clears the current index.
            if (repeatMode == RepeatMode.ALL_TRACKS || reason == AdvanceReason.MANUAL) {
                position = 0;
            } else {
                currentIndex = -1;
                return false;
            }
        }
        // What is stored is the track index taken from order, not the position in it.
        currentIndex = order.get(position);
        return true;
    }

    /** Moves to the previous track in the order of play; from the first, to the last. */
    public synchronized void previous() {
        if (items.isEmpty()) {
            return;
        }
        followShuffleMode();
        // From the first position, or with no current track (indexOf -1 gives -2), this wraps to
        // the last position; repeat mode plays no part here.
        int position = order.indexOf(currentIndex) - 1;
        currentIndex = order.get(position < 0 ? order.size() - 1 : position);
    }

    /** Orders the tracks at random in SHUFFLE mode, and back in sequence otherwise. */
    public synchronized void shuffle() {
        // Sorting first means every call starts from 0..n-1, so each call in SHUFFLE draws a new
        // random order; the current index stays but its position in the order moves.
        Collections.sort(order);
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            Collections.shuffle(order);
        }
    }

    /** Puts the order of play back in sequence once the mode is no longer SHUFFLE. */
    private void followShuffleMode() {
        if (shuffleMode != ShuffleMode.SHUFFLE) {
            Collections.sort(order);
        }
    }

    /** Whether the other is the same list (by id), whatever its tracks and state. */
    public boolean isSamePlaylist(Playlist other) {
        // Two lists with null ids are never the same.
        return other != null && id != null && id.equals(other.id);
    }

    /** Whether the other is this very list object. */
    public boolean matches(Playlist other) {
        return other == this;
    }

    /** Whether the other plays the same tracks in the same order. */
    public synchronized boolean sharesOrderWith(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < order.size(); i++) {
            // Compares track by track along each list's order of play, so the same tracks shuffled
            // differently do not match.
            if (!items.get(order.get(i)).isSameTrack(other.items.get(other.order.get(i)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes a playlist from the four track arrays of a screen (files, titles, descriptions and
     * track types), or, for the playlist managers, expands the podcast entries among them into
     * their episodes, reading each feed from the network. build() runs on a worker thread and
     * can be cancelled from another.
     */
    public static class PlaylistBuilder {
        /**
         * PENDING until build starts, RUNNING while it reads, then DONE or CANCELLED; nothing here
         * leaves CANCELLED once it is set.
         */
        private enum BuildState { PENDING, RUNNING, DONE, CANCELLED }

        public String ownerClassName;
        public String storageName;
        public String title;
        public String description;
        public String artworkUrl;
        public String creator;
        public String link;
        public String category;
        public String info;
        public String createdAt;
        public String version;
        public int startPosition;
        public PlayerType playbackMode = PlayerType.STREAM;
        public UpdateMode updateMode = UpdateMode.MANUAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

        private String[] files = new String[0];
        private String[] titles = new String[0];
        private String[] descriptions = new String[0];
        private String[] trackTypes = new String[0];
        /**
         * Volatile so the status queries on other threads see changes without the lock; the
         * changes themselves are made under the builder's lock.
         */
        private volatile BuildState state = BuildState.PENDING;
        /**
         * The feed connection being read, kept so cancel() can disconnect it from another thread.
         */
        private volatile HttpURLConnection connection;

        /**
         * The context is not used; the owner name stays null, so the built playlist has a null id
         * and folder.
         */
        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder(String id, String title) {
            this.ownerClassName = id;
            this.title = title;
        }

        public PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId,
                                             int descriptionsResId, int trackTypesResId) {
            return addTracks(context.getResources().getStringArray(filesResId),
                    context.getResources().getStringArray(titlesResId),
                    context.getResources().getStringArray(descriptionsResId),
                    context.getResources().getStringArray(trackTypesResId));
        }

        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
                                         String[] trackTypes) {
            // The arrays are kept, not copied, so changing them before build changes the result;
            // files sets the number of entries.
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.trackTypes = trackTypes;
            return this;
        }

        /**
         * Returns the playlist, or null when it was cancelled or a feed could not be read.
         */
        public Playlist build() {
            // Checking and setting the state under one lock means a cancel that came first makes
            // build return null without touching the network.
            synchronized (this) {
                if (state == BuildState.CANCELLED) {
                    return null;
                }
                state = BuildState.RUNNING;
            }
            List<AudioItem> items = new ArrayList<AudioItem>();
            try {
                for (int i = 0; i < files.length; i++) {
                    AudioItem.TrackType type = AudioItem.TrackType.fromName(
                            i < trackTypes.length ? trackTypes[i] : null);
                    String trackTitle = i < titles.length ? titles[i] : "";
                    String trackDescription = i < descriptions.length ? descriptions[i] : "";
                    if (type == AudioItem.TrackType.PODCAST) {
                        // A podcast entry is replaced by all its episodes, possibly none; its own
                        // title and description are not used.
                        items.addAll(readFeed(files[i]));
                    } else {
                        items.add(new AudioItem(files[i], type, trackTitle, trackDescription));
                    }
                    // Cancellation is checked after each entry; an entry already being read is
                    // broken off by cancel() disconnecting it.
                    if (isCancelled()) {
                        return null;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure still moves the state to DONE through finish, so a failed build
                // reports neither running nor pending, only a null playlist.
                return isCancelled() ? null : finish(null);
            }
            Playlist playlist = new Playlist(ownerClassName, items);
            playlist.storageName = storageName;
            playlist.title = title;
            playlist.description = description;
            playlist.artworkUrl = artworkUrl;
            playlist.creator = creator;
            playlist.link = link;
            playlist.category = category;
            playlist.info = info;
            playlist.createdAt = createdAt;
            playlist.version = version;
            playlist.startPosition = startPosition;
            playlist.playbackMode = playbackMode;
            playlist.updateMode = updateMode;
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = shuffleMode;
            // Applies the shuffle mode to the fresh 0..n-1 order before the list is handed out.
            playlist.shuffle();
            return finish(playlist);
        }

        /**
         * This last check under the lock catches a cancel that came after the loop's own checks,
         * so a cancelled build never returns a playlist.
         */
        private synchronized Playlist finish(Playlist playlist) {
            if (state == BuildState.CANCELLED) {
                return null;
            }
            state = BuildState.DONE;
            return playlist;
        }

        /** The episodes of an RSS feed: each item with an enclosure, as a remote track. */
        private List<AudioItem> readFeed(String feedUrl) throws IOException {
            List<AudioItem> episodes = new ArrayList<AudioItem>();
            // Stored in the field before any network call, so a cancel from here on can disconnect
            // it.
            connection = (HttpURLConnection) new URL(feedUrl).openConnection();
            try {
                // Any code but 200 fails the whole build through IOException.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + feedUrl);
                }
                InputStream in = connection.getInputStream();
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    // A null encoding lets the parser take it from the XML declaration.
                    parser.setInput(in, null);
                    AudioItem episode = null;
                    String text = null;
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                         event = parser.next()) {
                        // getName is null for text events, which is why text is handled apart from
                        // tags.
                        String tag = parser.getName();
                        // Each item starts a fresh remote episode; tags outside an item, such as
                        // the channel's title, are ignored because episode is null there.
                        if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
                            episode = new AudioItem(null, AudioItem.TrackType.REMOTE, "", "");
                        } else if (event == XmlPullParser.START_TAG && "enclosure".equals(tag)
                                && episode != null) {
                            episode.uri = parser.getAttributeValue(null, "url");
                        } else if (event == XmlPullParser.TEXT) {
                            // Only the latest text is kept, so at a closing title or description
                            // tag it holds that element's text, e.g. a title of " Ep 1 " gives "Ep
                            // 1".
                            text = parser.getText().trim();
                        } else if (event == XmlPullParser.END_TAG && episode != null) {
                            if ("title".equals(tag)) {
                                episode.title = text;
                            } else if ("description".equals(tag)) {
                                episode.description = text;
                            } else if ("item".equals(tag)) {
                                // An item without an enclosure url is dropped.
                                if (episode.uri != null) {
                                    episodes.add(episode);
                                }
                                episode = null;
                            }
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (XmlPullParserException e) {
                throw new IOException("Unreadable feed " + feedUrl, e);
            } catch (RuntimeException e) {
                // A disconnect from cancel() breaks a running read with a RuntimeException.
                if (!isCancelled()) {
                    throw e;
                }
                throw new IOException("Cancelled " + feedUrl, e);
            } finally {
                connection.disconnect();
            }
            return episodes;
        }

        /** Stops the build; a running feed read is broken off. */
        public void cancel() {
            synchronized (this) {
                // Set before disconnecting, so a worker whose read breaks sees the cancel when it
                // checks.
                state = BuildState.CANCELLED;
            }
            // Read once into a local, since a worker can replace the field between the null check
            // and the call.
            HttpURLConnection running = connection;
            if (running != null) {
                running.disconnect();
            }
        }

        public boolean isCancelled() {
            return state == BuildState.CANCELLED;
        }

        public boolean isPending() {
            return state == BuildState.PENDING;
        }

        public boolean isRunning() {
            return state == BuildState.RUNNING;
        }
    }

    /**
     * Writes a playlist to a file in the app's files folder, and reads it back with the time it
     * was saved. A load reads the whole file first (load), so its timestamp is known before the
     * list is made (readPlaylist).
     */
    public static class PlaylistStorage {
        public enum ReadyState { PENDING, READING, READ, WRITING, WRITTEN, FAILED, CANCELLED }

        /**
         * CANCELLED can only come from outside, as no method here sets it; after it, begin refuses
         * new work and end leaves it in place.
         */
        public volatile ReadyState state = ReadyState.PENDING;
        /**
         * Milliseconds since the epoch at the time of saving, set by load from the file.
         */
        public long timestamp;
        private Playlist playlist;
        private JSONObject json;

        public PlaylistStorage() {
        }

        public PlaylistStorage(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file; a missing file throws FileNotFoundException. */
        public void load(Context context, String filename) throws IOException {
            // Returns quietly when cancelled, leaving json and timestamp unset.
            if (!begin(ReadyState.READING)) {
                return;
            }
            FileInputStream in = context.openFileInput(filename);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The whole file is read before parsing, so a truncated file fails as a
                // JSONException and sets FAILED.
                json = new JSONObject(bytes.toString("UTF-8"));
                // A file without a timestamp fails the load.
                timestamp = json.getLong("timestamp");
                end(ReadyState.READ);
            } catch (JSONException e) {
                end(ReadyState.FAILED);
                throw new IOException("Unreadable playlist " + filename, e);
            } finally {
                in.close();
            }
        }

        /** The playlist that load read, or null when the load did not succeed. */
        public Playlist readPlaylist(Context context) throws IOException {
            // Only a finished load gives a list; pending, failed or cancelled states give null.
            if (state != ReadyState.READ) {
                return null;
            }
            try {
                List<AudioItem> items = new ArrayList<AudioItem>();
                JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    // uri and source are required, and source must name a TrackType constant; a
                    // missing title or description reads as "", while missing artist, album and
                    // year read as null.
                    AudioItem item = new AudioItem(track.getString("uri"),
                            AudioItem.TrackType.valueOf(track.getString("source")),
                            track.optString("title"), track.optString("description"));
                    item.artist = track.optString("artist", null);
                    item.album = track.optString("album", null);
                    item.year = track.optString("year", null);
                    items.add(item);
                }
                // Only these fields are restored; the current index is not stored, so a loaded
                // list starts with none.
                Playlist loaded = new Playlist(json.getString("id"), items);
                loaded.storageName = json.optString("storageName", null);
                loaded.title = json.optString("title", null);
                loaded.description = json.optString("description", null);
                loaded.updateMode = UpdateMode.valueOf(json.getString("updateMode"));
                loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                loaded.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                // Re-applies the stored shuffle mode to a fresh order, so a SHUFFLE list gets a
                // new random order on each load.
                loaded.shuffle();
                return loaded;
            } catch (JSONException | IllegalArgumentException e) {
                end(ReadyState.FAILED);
                throw new IOException("Unreadable playlist", e);
            }
        }

        /** Writes the playlist given to the constructor, with the time of writing. */
        public void save(Context context, String filename) throws IOException {
            if (!begin(ReadyState.WRITING)) {
                return;
            }
            try {
                JSONArray tracks = new JSONArray();
                for (int i = 0; i < playlist.size(); i++) {
                    AudioItem item = playlist.getItem(i);
                    // org.json drops a key whose value is null, so a null field is left out of the
                    // file and read back through the opt methods' defaults.
                    tracks.put(new JSONObject().put("uri", item.uri).put("source", item.source.name())
                            .put("title", item.title).put("description", item.description)
                            .put("artist", item.artist).put("album", item.album).put("year", item.year));
                }
                // The timestamp is taken at writing time; save does not update the timestamp
                // field.
                JSONObject out = new JSONObject().put("timestamp", System.currentTimeMillis())
                        .put("id", playlist.id).put("storageName", playlist.storageName)
                        .put("title", playlist.title).put("description", playlist.description)
                        .put("updateMode", playlist.updateMode.name())
                        .put("repeatMode", playlist.repeatMode.name())
                        .put("shuffleMode", playlist.shuffleMode.name())
                        .put("tracks", tracks);
                // MODE_PRIVATE replaces any earlier file of that name.
                FileOutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    file.write(out.toString().getBytes("UTF-8"));
                } finally {
                    file.close();
                }
                // WRITTEN is set only after the file is closed.
                end(ReadyState.WRITTEN);
            } catch (JSONException e) {
                end(ReadyState.FAILED);
                throw new IOException("Unwritable playlist " + filename, e);
            }
        }

        /**
         * Refuses to start once CANCELLED; any other state, even a finished one, can be started
         * again.
         */
        private synchronized boolean begin(ReadyState running) {
            if (state == ReadyState.CANCELLED) {
                return false;
            }
            state = running;
            return true;
        }

        private synchronized void end(ReadyState done) {
            // A cancel during the work stays, and the step's own outcome is dropped.
            if (state != ReadyState.CANCELLED) {
                state = done;
            }
        }

        public boolean isCancelled() {
            return state == ReadyState.CANCELLED;
        }

        public boolean hasError() {
            return state == ReadyState.FAILED;
        }

        /** A load that has not finished: pending or reading. */
        public boolean isReading() {
            // Counts PENDING too, so a storage that was never loaded reads as still reading.
            return state == ReadyState.PENDING || state == ReadyState.READING;
        }

        public boolean isWriting() {
            return state == ReadyState.WRITING;
        }
    }
}
