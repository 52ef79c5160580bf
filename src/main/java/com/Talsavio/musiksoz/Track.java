/*
 * Immutable value for one track: the file path the player opens and three display strings. Gson
 * writes and reads it by its fields when AudioStorage stores the playlist.
 */
package com.Talsavio.musiksoz;

/**
 * One entry of the "data" array in Data.json.
 */
public class Track {
    private final String path;
    private final String title;
    private final String album;
    private final String artist;

    public Track(String path, String title, String album, String artist) {
        this.path = path;
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public String getPath() {
        return this.path;
    }

    public String getTitle() {
        return this.title;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getArtist() {
        return this.artist;
    }
}
