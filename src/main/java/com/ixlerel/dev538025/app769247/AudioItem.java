package com.ixlerel.dev538025.app769247;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is (uri), what kind it is (source) and what is known of it.
 */
public class AudioItem implements Parcelable {

    /** The kinds of track, as the playlists' track-type arrays name them. */
    public enum TrackType {
        /** A file bundled in the app's assets, under the playlist's folder. */
        ASSET("asset"),
        /** A file on the device. */
        FILE("file"),
        /** A file on a server, which can be downloaded to the cache. */
        REMOTE("remote"),
        /** A live stream: it has no end and can't be downloaded. */
        STREAM("stream"),
        /** A podcast feed that expands into its episodes. */
        PODCAST("podcast");

        public final String typeName;

        TrackType(String typeName) {
            this.typeName = typeName;
        }

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** The type of a track-type array entry; an unknown entry is a remote file. */
        public static TrackType fromName(String typeName) {
            for (TrackType type : values()) {
                if (type.typeName.equalsIgnoreCase(typeName == null ? "" : typeName.trim())) {
                    return type;
                }
            }
            return REMOTE;
        }
    }

    public String uri;
    public TrackType source;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String year;

    public AudioItem(String uri, TrackType source, String title, String description) {
        this.uri = uri;
        this.source = source;
        this.title = title;
        this.description = description;
    }

    /** A placeholder that is the same track as no other. */
    public static AudioItem empty() {
        return new AudioItem("", TrackType.FILE, "", "");
    }

    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameTrack(b);
    }

    public boolean isSameTrack(AudioItem other) {
        return other != null && uri != null && uri.length() > 0 && uri.equals(other.uri)
                && source == other.source;
    }

    public boolean isAsset() {
        return source == TrackType.ASSET;
    }

    /** Played from a server: a remote file or a live stream. */
    public boolean isRemote() {
        return source == TrackType.REMOTE || source == TrackType.STREAM;
    }

    /** A remote file, which can be kept in the audio cache. */
    public boolean isCacheable() {
        return source == TrackType.REMOTE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(source.name());
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), TrackType.valueOf(in.readString()),
                    in.readString(), in.readString());
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
